package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;

import java.awt.event.ActionEvent;

/** Adapting action listener for message-passing to enclosing class */
class UIBuildPredictorFrame$1 extends AbstractActionListener {
	private final UIBuildPredictorFrame.ModelInputPanel modelInputPanel;

	UIBuildPredictorFrame$1(UIBuildPredictorFrame.ModelInputPanel inputPanel) {
		modelInputPanel = inputPanel;
	}

	protected void doAction(final ActionEvent actionEvent) throws Exception {
		Object object = actionEvent.getSource();
		// Events from any source other than bCreateName are dropped without effect.
		if (object == modelInputPanel.bCreateName) {
			modelInputPanel.createName(actionEvent);
		}
	}

}
