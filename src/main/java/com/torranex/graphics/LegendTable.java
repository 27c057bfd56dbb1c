package com.torranex.graphics;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * A table whose column headers show the LegendTableModel's column descriptions as tool tips.
 */
public class LegendTable extends BaseTable {
	public LegendTable() {
		super(false);
	}

	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			public String getToolTipText(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				// -1 when the pointer is past the last column; no tip then.
				if (col < 0)
					return null;
				// Any model that is not a LegendTableModel makes this cast throw.
				String[] descs = ((LegendTableModel)getModel()).getColumnDescriptions();
				// The descriptions are per model column, so the view index is converted; tips stay
				// right after columns are dragged.
				return descs[convertColumnIndexToModel(col)];
			}
		};
	}
}
