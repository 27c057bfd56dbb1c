/*
 * Table model for one labelled axis of a dataset: each row is a selected row or column, starting
 * with its label and description and extended by added category columns. Values live in data as
 * one list per row, while names, editor types, column classes and colour categories sit in
 * parallel per-column lists that addColumn extends together. PanelEnumeration walks the added
 * columns that follow the label and description columns.
 */
package com.torranex.category;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CMJAUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LabelSet extends AbstractTableModel {
    public LabelSet(CDataset dataset, int[] rowInds, int num_rows,
		    int[] colInds, int num_cols, boolean row, boolean transposed){
	this.row = row;
	this.transposed = transposed;
	boolean use_row = usingDatasetRows();
	System.out.println("use_row=" + use_row + " row=" + row +
			   " transposed=" + transposed);
	System.out.println("LabelSet "+ "NumRows=" + num_rows +
			   " numCols=" + num_cols +
			   " RowInds=" + rowInds.length +
			   " colInds=" + colInds.length);
	int[] indices = row ? rowInds : colInds;
	row_count = row ? num_rows : num_cols;

	// A dataset named d gives the label column title d_row, and toString then reads d_row_sorted
	// (2) once both label columns exist.
	String title = dataset.getName() + getLabelExtension();
	name = title + "_sorted";

	String[] all_labels = (use_row ? (String[])dataset.getRowLabels()
			       : (String[])dataset.getColLabels());
	String[] all_descs = (use_row ? (String[])dataset.getRowDescs()
			      : (String[])dataset.getColDescs());

	System.out.println("all_labels=" +all_labels.length+ " all_descs="+ all_descs.length);

	data = new ArrayList (row_count);
	for (int r=0, limit=row_count; r<limit; ++r)
	    data.add(new ArrayList(5));

	// Each label column is added only when its array has entries, so labels_col and
	// descriptions_col stay -1 when absent; descriptions land in column 0 if there are no labels.
	if (!CMJAUtil.arrayIsEmpty(all_labels)) {
	    labels_col = 0;
	    addColumn(title, fillListSelectively(all_labels, indices, row_count), null);
	    all_labels = null; //free up memory
	}
	
	if (!CMJAUtil.arrayIsEmpty(all_descs)) {
	    descriptions_col = labels_col + 1;
	    addColumn("Descriptions", fillListSelectively(all_descs, indices, row_count), null);
	    all_descs = null; //free up memory
	} else System.out.println("empty descs");
    }

    /**
     * indices needs at least count entries; the returned list is fixed-size and backed by the new
     * array.
     */
    private final static List fillListSelectively(String[] all_array, int[] indices,
						  int count) {
	String[] array = new String[count];
	for (int i=count-1;i>=0; --i)
	    array[i] = all_array[indices[i]];
	return Arrays.asList(array);
    }

    /**
     * row picks the axis to label and transposed flips it, so row and transposed both true reads
     * the dataset's column labels.
     */
    public final boolean usingDatasetRows() {return row ^ transposed;}
    public final String getLabelExtension() {return (row ? "_row" : "_column");}

    /**
     * Reads column 0, which holds the labels only when the dataset had them.
     */
    public final String[] getLabels() {
	int limit = data.size();
	String[] labels = new String[limit];
	for (int row=0; row<limit; ++row)
	    labels[row] = (String)getValueAt(row, 0);
	return labels;
    }
    
    public PanelEnumeration getPanelEnumeration() {
	return new PanelEnumeration();
    }

    public final void addColumn(String name, List col_data,
				ColorLabelCell[] color_cells) {
	addColumn(name, col_data, NORMAL_EDITOR, color_cells);
    }
    
    /**
     * col_data must hold at least one element, since the class scan reads the first before
     * checking the size.
     */
    public final void addColumn(String name, List col_data,
				String type, ColorLabelCell[] color_cells) {
	editor_types.add(type);
	names.add(name);
	category_group.add(color_cells);
	Object obj = null;
	int count = 0;
	int num = col_data.size();
	// the column class is that of the first value that is neither null nor a String
	do {
	    obj = col_data.get(count++);
	} while ((obj==null || obj instanceof String) && count<num);
	// [null, "a", 3] gives Integer; when no such value exists the last one decides, so ["a", "b"]
	// gives String and ["a", null] gives Object.
	column_classes.add(obj != null ? obj.getClass() : (objectClass != null ?
				  objectClass :
				  (objectClass = findClass("java.lang.Object"))));
	obj = null;
	String empty = "";
	// Rows beyond the data get empty strings, as do null values; entries past the row count are
	// ignored.
	for (int r=0, limit=data.size(), col_data_limit=col_data.size(); r<limit; ++r) {
	    List row = (List)data.get(r);
	    obj = r<col_data_limit ? col_data.get(r) : empty;
	    row.add(obj != null ? obj : empty);
	}
	// A structure event, because the column count and classes change.
	fireTableStructureChanged();
    }

    public String getEditorType(int column) {
	return (String)editor_types.get(column);
    }

    public final class PanelEnumeration implements Enumeration {
	public PanelEnumeration() {
	    // Starts after the last label or description column: 0 with neither, 1 with one, 2 with
	    // both.
	    start = Math.max(labels_col, descriptions_col) + 1;
	    end = getColumnCount();
	    
	}

	public boolean hasMoreElements() {return start<end;}
	
	public Object nextElement() {
	    return getPanel();
	}

	/**
	 * Returns the current column and advances, so getName and getCategories must be called before
	 * it for the same column.
	 */
	public List getPanel() {
	    List list = new ArrayList (end);
	    for (int r=0, limit=getRowCount(); r<limit; ++r)
		list.add(getValueAt(r, start));
	    ++start;
	    return list;
	}
	    
	public String getName() {return (String)names.get(start);}
	public ColorLabelCell[] getCategories(){
	    return (ColorLabelCell[])category_group.get(start);
	}
	/**
	 * Advances past a column without copying it.
	 */
	public void next() {++start;}

	private int start;
	private int end;
    }


    final List getDataList() {return data;}
    
    public final Object getValueAt(int row, int col) {
	List list = (List)data.get(row);
	return list.get(col);
    }

    /**
     * Fixed at construction; data holds exactly this many rows.
     */
    public final int getRowCount() {return row_count;}
    public final int getColumnCount() {return names.size();}
    
    public final String[] getColumnNames() {
	String[] cols = new String[names.size()];
	names.toArray(cols);
	return cols;
    }

    /**
     * Trimmed, case-insensitive comparison; a null name throws.
     */
    public final boolean isColumnNameUnique(String name) {
	name = name.trim(); //just in case
	for (int c=0, limit=getColumnCount(); c<limit; ++c)
	    if (name.equalsIgnoreCase(getColumnName(c).trim()))
		return false;
	return true;
    }

    public Class getColumnClass(int columnIndex) {
	return (Class)column_classes.get(columnIndex);
    }
    
    public final String getColumnName(int column) {
	return (String)names.get(column);
    }
    
    public final String toString() {
	return name + " (" + getColumnCount() + ")";
    }

    final static Class findClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    private List data;
    private int labels_col = -1;
    private int descriptions_col = -1;
    private List names = new ArrayList(5); //category names, aka header labels
    private List editor_types = new ArrayList(5);
    private List column_classes = new ArrayList(5);

    private List category_group = new ArrayList(5);
     
    private final String name;
    private final int row_count;

    public final boolean row;
    public final boolean transposed;
    
    public static final String NORMAL_EDITOR = "normal";
    public static final String CHOICE_EDITOR = "choice";

    private static Class objectClass;
}
