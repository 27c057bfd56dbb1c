/*
 * Table model whose last column numbers the rows and whose category column converts typed text
 * into a Float or, failing that, a Date.
 */
package com.torranex.category;

import java.text.DateFormat;
import java.text.ParseException;

import javax.swing.table.DefaultTableModel;

public class IndexColumnTableModel extends DefaultTableModel {
    public IndexColumnTableModel(Object[][] data, String[] col_names,
				 Class[] types, boolean[] editable_columns,
				 int cat_col) {
	super(data, col_names);
	this.types = types;
	this.editable_columns = editable_columns;
	category_col = cat_col;
	index_col = col_names.length - 1;
	fillIndexColumn(0);
    }

    public final Class getColumnClass(int columnIndex) {
	return types[columnIndex];
    }

    public final boolean isCellEditable(int rowIndex, int columnIndex) {
	return editable_columns[columnIndex];
    }

    public final void setValueAt(Object obj, int row, int col) {
	// Keeps a spare row after the one being edited: editing row 4 of 5 rows grows the table to 6
	// rows and numbers rows 4 and 5.
	if (row+1 >= getRowCount()) {
	    setNumRows(row+2);
	    fillIndexColumn(row);
	}
	// Blank text is stored unchanged; "2.5" becomes Float 2.5.
	if (category_col == col && obj != null) {
	    String string = obj.toString().trim();
	    if (string.length () > 0) {
		try {
		    obj = new Float (string);
		} catch (NumberFormatException ex) {
		    // not a number; try each time/date format in turn
		    Exception exc = ex;
		    // Tries the long, medium and short date formats, then the time formats, of the default
		    // locale, stopping at the first that parses; if none parse, the original value is
		    // stored.
		    for (int i=date_formates.length-1; i>=0 && exc != null; --i) {
			exc = null;
			try {
			    obj = date_formates[i].parse(string);
			} catch(ParseException eex) {
			    exc = eex;
			}
		    }
		}
	    }
	}
	super.setValueAt(obj, row, col);
    }

    /**
     * Only cells not already holding an Integer are numbered, so existing indices are kept.
     */
    protected final void fillIndexColumn(int start_row) {
	int limit = getRowCount();
	for (int r=start_row; r<limit; ++r)
	    if (!(getValueAt(r, index_col) instanceof Integer))
		super.setValueAt(new Integer(r), r, index_col);
    }

    private final Class[] types;
    private final boolean[] editable_columns;
    private final int index_col;
    private final int category_col;

    private static final DateFormat[] date_formates = new DateFormat[6];
    
    static {
	date_formates[0] = DateFormat.getTimeInstance(DateFormat.SHORT);
	date_formates[1] = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	date_formates[2] = DateFormat.getTimeInstance(DateFormat.LONG);
	date_formates[3] = DateFormat.getDateInstance(DateFormat.SHORT);
	date_formates[4] = DateFormat.getDateInstance(DateFormat.MEDIUM);
	date_formates[5] = DateFormat.getDateInstance(DateFormat.LONG);
    }
    private static final String DATE_HELPER = " 1:01 PM";
}
