package com.torranex.category;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor whose value is the Color held in currentColor. Pressing the button ends the
 * edit.
 */
class ColorEditor extends AbstractCellEditor
                         implements TableCellEditor {
    public ColorEditor(JButton b) {
	editorComponent = b;
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    //The button has been pressed. Stop editing and set the value.
		    ColorEditor.super.fireEditingStopped();
		}
	    });
    }

    //Implement the one CellEditor method that AbstractCellEditor leaves abstract.
    public final Object getCellEditorValue() {
        return currentColor;
    }
    
    //Implement the one method defined by TableCellEditor.
    public final Component getTableCellEditorComponent(JTable table,
						       Object value,
						       boolean isSelected,
						       int row,
						       int column) {
        if (value != null)
	    editorComponent.setText(value.toString());
	// The cell value must be a Color or null; anything else throws ClassCastException.
	currentColor = (Color)value;
        return editorComponent;
    }

    /**
     * Package-visible so the chooser's OK listener in CategoryPanel can set it.
     */
    Color currentColor = null;
    private JButton editorComponent;
}
