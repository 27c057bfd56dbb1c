/*
 * Routes a button click, matched by identity of its source, to the compute panel reached through
 * the View panel's frame. The two map buttons draw color matrices; Save refreshes the file header
 * first and only then calls saveResults.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;

import java.awt.event.ActionEvent;

/** Action listener of the View panel's absolute map, relative map and Save buttons */
class UIKnnFrameClosure2 extends AbstractActionListener {
	private final UIKnnFrame.ViewPanel viewPanel;

	UIKnnFrameClosure2(UIKnnFrame.ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	protected void doAction(ActionEvent e) throws Exception {
		Object source = e.getSource();
		UIKnnFrame.ComputePanel compute = viewPanel.frame.pCompute;
		if (source == viewPanel.bAbsMap) {
			compute.showColorMatrix(e);
		} else if (source == viewPanel.bRelMap) {
			compute.showRelativeColorMatrix(e);
		} else if (source == viewPanel.bSave) {
			compute.refreshFileHeader();
			compute.saveResults(e);
		}
	}
}
