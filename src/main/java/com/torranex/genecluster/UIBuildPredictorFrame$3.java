package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;

/** Adapting action for message-passing to enclosing class */
class UIBuildPredictorFrame$3 extends AbstractActionListener {
	final JLabel testLabel;
	final UIBuildPredictorFrame frame;

	UIBuildPredictorFrame$3(final UIBuildPredictorFrame buildFrame, final JLabel label) {
		frame = buildFrame;
		testLabel = label;
	}

	protected void doAction(ActionEvent actionEvent) {
		// A fresh worker is created on every action; no worker instance is ever reused.
		new UIBuildPredictorFrame$4(this).start();
	}
}
