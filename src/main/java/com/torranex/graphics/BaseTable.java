package com.torranex.graphics;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The project's common table base class; it keeps plain JTable behaviour.
 */
public class BaseTable extends JTable {
	/** @param flag unused; every caller passes false */
	public BaseTable(boolean flag) {
		// JTable() installs a default model with no rows and no columns.
		super();
	}

	/**
	 * JTable's constructor installs the model through setModel, so a subclass's setModel runs
	 * before the subclass's own constructor body.
	 *
	 * @param flag unused; every caller passes false
	 */
	public BaseTable(boolean flag, TableModel model) {
		super(model);
	}
}
