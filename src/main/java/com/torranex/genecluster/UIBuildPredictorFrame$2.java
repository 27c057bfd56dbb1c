package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;

import java.awt.event.ActionEvent;

/** Adapting action listener for message-passing to enclosing class */
class UIBuildPredictorFrame$2 extends AbstractActionListener {
	private final UIBuildPredictorFrame.ValPanel valPanel;

	UIBuildPredictorFrame$2(UIBuildPredictorFrame.ValPanel panel) {
		valPanel = panel;
	}

	protected void doAction(final ActionEvent e) throws Exception {
		Object object = e.getSource();
		// Only bSaveModel triggers saveModel; events from any other source do nothing.
		if (object == valPanel.bSaveModel) {
			valPanel.saveModel();
		}
	}
}
