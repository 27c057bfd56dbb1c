package com.torranex.pinkogram;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.Jobs;
import com.torranex.genecluster.UIGlobals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Test support for the heat-map viewer: opening it, reaching its tabs and buttons, and reading the
 * colour a cell is drawn in.
 */
public class HeatMaps {
	/** Opens the dataset's viewer as UIGlobals.showDataset does for the dataset summary. */
	public static BpogPanel show(final CDataset aDs, final ColorRelationship aRel) throws Exception {
		// An array, so the event task can hand back the frame.
		final JFrame[] f = {null};
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { f[0] = UIGlobals.showDataset(aDs, aRel); }});
		// The viewer is the first component of the frame's content pane.
		return (BpogPanel)f[0].getContentPane().getComponent(0);
	}

	public static ColorTable table(BpogPanel aPanel) {
		return (ColorTable)Jobs.find(aPanel, ColorTable.class);
	}

	/** Selects the viewer's tab that is a component of that class, as a user's click does. */
	public static Component tab(BpogPanel aPanel, Class aClass) throws Exception {
		final JTabbedPane tabs = (JTabbedPane)Jobs.find(aPanel, JTabbedPane.class);
		final Component c = Jobs.find(tabs, aClass);
		// Selected on the event thread, as a click on the tab would do.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { tabs.setSelectedComponent(c); }});
		return c;
	}

	/** The first button in the container with that text. */
	public static AbstractButton button(Container aRoot, String aText) {
		// Jobs.find's first match, so a text shared by two buttons gives only one of them.
		return (AbstractButton)Jobs.find(aRoot, c -> c instanceof AbstractButton && aText.equals(((AbstractButton)c).getText()));
	}

	/** Clicks the button on the event thread and waits for its action to end. */
	public static void click(final AbstractButton aButton) throws Exception {
		// A button that opens a modal dialog keeps this from returning until the dialog closes.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { aButton.doClick(); }});
	}

	/** The colour the table draws each cell in: its renderer's icon colour, read on the event thread. */
	public static Color[][] colours(final ColorTable aTable) throws Exception {
		final Color[][] c = new Color[aTable.getRowCount()][aTable.getColumnCount()];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for (int r = 0; r < c.length; r++)
				for (int k = 0; k < c[r].length; k++) {
					// prepareRenderer gives the component configured for this cell as painting
					// would, so its icon colour is the colour drawn.
					JLabel l = (JLabel)aTable.prepareRenderer(aTable.getCellRenderer(r, k), r, k);
					c[r][k] = ((AbstractColorTableCellRenderer.ColorIcon)l.getIcon()).color;
				}
		}});
		return c;
	}

	/** Closes the viewer's window. */
	public static void close(final BpogPanel aPanel) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { SwingUtilities.getWindowAncestor(aPanel).dispose(); }});
	}
}
