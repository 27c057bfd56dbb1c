/*
 * Runs a gene search when its action fires. It splits the search field into terms and queries the
 * compute panel's dataset through the distance panel. It then fills the result list or shows the
 * no-genes placeholder, and refreshes the distance panel's buttons after setting found_genes.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import org.apache.oro.text.regex.MalformedPatternException;

import java.awt.event.ActionEvent;

/** Gene search: lists the genes whose name (or description) matches the search patterns */
class UIKnnFrameClosure5 extends AbstractActionListener {
	private final UIKnnFrame.UIGeneDistPanel.GeneSearchPanel searchPanel;

	UIKnnFrameClosure5(UIKnnFrame.UIGeneDistPanel.GeneSearchPanel searchPanel) {
		this.searchPanel = searchPanel;
	}

	protected void doAction(ActionEvent e) throws Exception {
		UIKnnFrame.UIGeneDistPanel distPanel = searchPanel.distPanel;
		// Trimming first avoids a leading empty term; an empty field still yields one term, the
		// empty string.
		String[] terms = searchPanel.tfGeneSearch.getText().trim().split("\\s+");
		try {
			UIKnnFrame.UIGeneDistPanel.CPair[] pairs = distPanel.runPatternQuery(
				distPanel.frame.pCompute.getDataset(), terms, searchPanel.cbSearchType.isSelected());
			distPanel.found_genes = pairs.length > 0;
			if (distPanel.found_genes) {
				searchPanel.lbGenes.setListData(pairs);
				// Selecting the first match means a gene is chosen whenever the list is non-empty.
				searchPanel.lbGenes.setSelectedIndex(0);
			} else {
				searchPanel.lbGenes.setListData(searchPanel.NO_GENES);
			}
		} catch (MalformedPatternException ex) {
			CMJAUI.showError(searchPanel, "Bad search pattern: " + ex.getMessage());
		}
		distPanel.upDatePanelButtons();
	}
}
