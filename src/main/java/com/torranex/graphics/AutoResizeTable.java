package com.torranex.graphics;

import com.torranex.genecluster.CMJAUtil;

import javax.swing.event.TableModelEvent;

/**
 * A table that sizes its columns to their header and cell contents after every model change,
 * including a new model.
 */
public class AutoResizeTable extends BaseTable {
	public AutoResizeTable() {
		// Starts with JTable's default model of no columns; columns are sized once a model with
		// columns arrives.
		super(false);
	}

	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// sizeColumns fails on a table without columns, such as the empty one JTable starts with.
		if (getColumnCount() > 0)
			CMJAUtil.sizeColumns(this);
	}
}
