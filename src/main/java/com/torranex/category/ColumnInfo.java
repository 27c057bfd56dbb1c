/*
 * Names one column of a TableModel and reads its values by row; the name doubles as the combo box
 * text through toString.
 */
package com.torranex.category;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

class ColumnInfo {
    public final String name;
    public final int index;

    private final TableModel model;
    private boolean[] can_use;

    ColumnInfo(String name, int index, TableModel model) {
	this.name = name;
	this.index = index;
	this.model = model;
    }

    /**
     * Computed from every value of the column on the first call, then the same array is returned
     * on each later call.
     */
    public final boolean[] getWhichModelsOK() {
	if (can_use == null) {
	    List list = getList();
	    can_use = SortRuleModel.getWhichModels(list);
	}
	return can_use;
    }

    private List getList() {
	int count = model.getRowCount();
	List list = new ArrayList(count);
	for (int r=0; r<count; ++r)
	    list.add(model.getValueAt(r, index));
	return list;
    }
    
    public final Object getValueAt(int row) {
	return model.getValueAt(row, index);
    }

    public final String toString() {return name;}
    public final int getRowCount() {return model.getRowCount();}
}
