package com.torranex.genecluster;

import javax.swing.JTable;

/**
 * A gene list seen as sort order, gene group, dataset and table.
 */
public interface IGeneList {

	/**
	 * Get the sort order
	 */
	public int[] getSortOrder();
	
	/**
	 * Get the gene group
	 */
	public CGroup getGeneInds();
	
	/**
	 * Get the dataset for this gene list
	 */
	public CDataset getDataset();
	
	/**
	 * Get the table showing this gene list
	 */
	public JTable getTable();
}
