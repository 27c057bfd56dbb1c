package com.torranex.genecluster;

import javax.swing.JPanel;

/**
 * Create a summary panel
 */
public interface ISummaryPanel {

	/**
	 * Returns a panel summarizing this object for display.
	 */
	public JPanel createSummaryPanel();
	
}
