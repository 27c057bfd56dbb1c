/*
 * Keeps the filter panel in step with the object lists. The base class is given the object type
 * ids, and its two callbacks switch the panel's buttons off or on. The constructor also listens to
 * the dataset combo box, so a newly selected item either loads into the panel or clears it.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractItemListener;
import com.torranex.util.ObjectDependentDisEnabler;

import java.awt.event.ItemEvent;

/** Enables the filter panel's buttons while datasets exist and follows its dataset choice */
class UIFilterPanelClosure2 extends ObjectDependentDisEnabler {
	private final UIFilterPanel filterPanel;

	UIFilterPanelClosure2(final UIFilterPanel filterPanel, int[] object_types) {
		super(object_types);
		this.filterPanel = filterPanel;
		filterPanel.cbDatasets.addItemListener(new AbstractItemListener() {
			public void doItemChanged(ItemEvent e) {
				// Only SELECTED events act, so deselecting the old item does not run the handler a
				// second time.
				if (e.getStateChange() != ItemEvent.SELECTED)
					return;
				if (e.getItem() instanceof CDataset)
					filterPanel.datasetChanged((CDataset) e.getItem());
				else
					filterPanel.clearDataset(null);
			}
		});
	}

	protected void doSomeEmpty() {
		filterPanel.enableButtons(false);
	}

	protected void doAllHaveSomeObjects() {
		filterPanel.enableButtons(true);
	}
}
