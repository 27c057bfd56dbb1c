package com.torranex.graphics;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that also carries each column's name and a longer description, which LegendTable
 * shows as the header tool tip.
 */
public abstract class LegendTableModel extends AbstractTableModel {
	public abstract String[] getColumnNames();

	/** One description (plain or HTML text) per model column. */
	public abstract String[] getColumnDescriptions();
}
