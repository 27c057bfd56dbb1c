package com.torranex.genecluster;

import com.torranex.util.ObjectDependentDisEnabler;

/** Enables the permutation panel's Run button while gene lists exist */
class UIKnnFrameClosure extends ObjectDependentDisEnabler {
	private final UIKnnFrame.PermPanel panel;

	UIKnnFrameClosure(UIKnnFrame.PermPanel panel, int[] object_types) {
		super(object_types);
		this.panel = panel;
	}

	/**
	 * Runs when any watched object list is empty; Run stays off until every list has objects.
	 */
	protected void doSomeEmpty() {
		panel.runPanel.doDisable();
	}

	protected void doAllHaveSomeObjects() {
		panel.runPanel.doEnable();
	}
}
