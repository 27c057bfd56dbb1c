package com.torranex.genecluster;

import com.torranex.util.ObjectDependentDisEnabler;

/** Enables the View panel's map and Save buttons while gene lists exist */
class UIKnnFrameClosure3 extends ObjectDependentDisEnabler {
	private final UIKnnFrame.ViewPanel viewPanel;

	UIKnnFrameClosure3(UIKnnFrame.ViewPanel viewPanel, int[] object_types) {
		super(object_types);
		this.viewPanel = viewPanel;
	}

	/**
	 * The map and Save buttons stay off while any watched list is empty.
	 */
	protected void doSomeEmpty() {
		viewPanel.enableBpogSaveButtons(false);
	}

	protected void doAllHaveSomeObjects() {
		viewPanel.enableBpogSaveButtons(true);
	}
}
