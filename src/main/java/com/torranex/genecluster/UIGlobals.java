package com.torranex.genecluster;

import com.torranex.pinkogram.BpogPanel;
import com.torranex.pinkogram.ColorRelationship;
import com.torranex.pinkogram.TableOrientation;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

/**
 * The application's shared windows, all null when there is no display, and the heat-map opener.
 */
public final class UIGlobals {

	public static UILogFrame fUILogFrame, warning_display;
	public static UIPredictionResultsFrame fUIPredictionResultsFrame;
	public static UIMainFrame fUIMainFrame;

	// The log windows come first: the main frame's tool windows may log while they are built.
	static {
		// Headless runs build no windows, so all four fields stay null there.
		if (!GraphicsEnvironment.isHeadless()) {
			fUILogFrame = new UILogFrame("Log");
			warning_display = new UILogFrame("Warnings");
			fUIPredictionResultsFrame = new UIPredictionResultsFrame();
			// Built last, because the main frame's constructor puts fUIPredictionResultsFrame into
			// its tool and place lists, so that frame must already exist.
			fUIMainFrame = new UIMainFrame();
		}
	}

	private UIGlobals() {
	}

	public static JFrame showDataset(CDataset aDs, ColorRelationship aRel) {
		return showDataset(aDs, TableOrientation.NORMAL, aRel);
	}

	/**
	 * Opens the dataset in a new heat-map window.
	 */
	public static JFrame showDataset(CDataset aDs, TableOrientation aOrient, ColorRelationship aRel) {
		// The window is titled with the dataset's name; each call opens a new window.
		JFrame f = new JFrame(aDs.getName());
		f.getContentPane().add(new BpogPanel(aDs, aOrient, aRel));
		f.pack();
		f.setVisible(true);
		return f;
	}
}
