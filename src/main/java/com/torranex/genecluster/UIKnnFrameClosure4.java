package com.torranex.genecluster;

import com.torranex.util.ObjectDependentDisEnabler;

/** Tells the gene distance panel whether datasets exist, so it can enable its Run button */
class UIKnnFrameClosure4 extends ObjectDependentDisEnabler {
	private final UIKnnFrame.UIGeneDistPanel distPanel;

	UIKnnFrameClosure4(UIKnnFrame.UIGeneDistPanel distPanel, int[] object_types) {
		super(object_types);
		this.distPanel = distPanel;
	}

	protected void doSomeEmpty() {
		// The flag is set before upDatePanelButtons runs, since the panel decides its buttons from
		// its own fields.
		distPanel.have_objects = false;
		distPanel.upDatePanelButtons();
	}

	protected void doAllHaveSomeObjects() {
		distPanel.have_objects = true;
		distPanel.upDatePanelButtons();
	}
}
