package com.torranex.graphics;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that also carries a longer description of each column, which LegendTable shows
 * as the header tool tip.
 */
public abstract class LegendTableModel extends AbstractTableModel {
	/** One description (plain or HTML text) per model column. */
	public abstract String[] getColumnDescriptions();
}
