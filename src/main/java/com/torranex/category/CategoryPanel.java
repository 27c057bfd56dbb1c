/*
 * Base for the tab panels of the categorize dialog, each showing a table whose first column can be
 * filled from a column picked in a combo box. A subclass must call set to supply its combo box,
 * table and dialog before setColumnInfos is used. setColumnInfos lists a header entry followed by
 * the columns, and choosing an entry copies that column's values into column 0 of the table, or
 * clears it for the header. setupTable gives the table a colour cell editor backed by a colour
 * chooser dialog.
 */
package com.torranex.category;

import com.torranex.genecluster.CMJAUtil;
import com.torranex.graphics.AbstractActionListener;
import com.torranex.pinkogram.ColorTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

abstract class CategoryPanel extends JPanel {
    /**
     * Column of the table that receives the values of the chosen column.
     */
    protected static final int MATCH_COL = 0;

    protected JTable table;
    protected JComboBox matchComboBox;
    protected CategoryDialog catdiag;
    
    
    /** Creates new form CategoryPanel */
    public CategoryPanel() {
        initComponents ();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
	setLayout(new BorderLayout());
    }
    
    protected final void set(JComboBox jComboBox1, JTable jTable1, CategoryDialog catdiag) {
	matchComboBox = jComboBox1;
	table = jTable1;
	this.catdiag = catdiag;
	ActionListener but_list = new AbstractActionListener() {
	    protected final void doAction(ActionEvent ev) {
		Object button = ev.getSource();
		if (button == matchComboBox)
		    setupSearchColumn();
		else CMJAUtil.logWarning("Unknown event source\n" +ev);
	    }
	};
	matchComboBox.addActionListener(but_list);
    }
    
    protected abstract String getMatchLabel();

    /**
     * Item 0 is always the subclass's label, so setupSearchColumn treats index 0 as clearing
     * rather than filling.
     */
    final void setColumnInfos(ColumnInfo[] infos) {
	matchComboBox.removeAllItems();
	int num = infos.length;
	List columns = new ArrayList(num);
	matchComboBox.addItem(getMatchLabel());
	for (int i=0; i<num; ++i)
	    matchComboBox.addItem(infos[i]);
    }

    /**
     * Writes straight into the model's row vectors, which raises no table events;
     * setupSearchColumn fires the change afterwards.
     */
    private final void clearSearchColumn(int start) {
	DefaultTableModel model = (DefaultTableModel)table.getModel();
	List data = model.getDataVector();
	int limit = table.getRowCount();
	for (int i=start; i<limit; ++i) {
	    List row = (List)data.get(i);
	    row.set(MATCH_COL, null);
	}
    }

    /**
     * Grows the table when the chosen column has more rows, otherwise blanks the rows past its
     * end: with 10 table rows and a 6-row column, rows 6 to 9 are cleared and rows 0 to 5 receive
     * values.
     */
    private final void fillSearchColumn(ColumnInfo info) {
	DefaultTableModel model = (DefaultTableModel)table.getModel();
	List data = model.getDataVector();
	int num = info.getRowCount();
	if (num > model.getRowCount())
	    model.setRowCount(num);
	else clearSearchColumn(num);
	for (int r=0; r<num; ++r) {
	    List row = (List)data.get(r);
	    row.set(MATCH_COL, info.getValueAt(r));
	}
    }

    final void setupSearchColumn() {
	Object selected = matchComboBox.getSelectedItem();
	// Nothing is selected while the combo box is empty, such as just after removeAllItems.
	if (selected != null) {
	    if (matchComboBox.getSelectedIndex()==0) //index 0 is the header
		clearSearchColumn(0);
	    else fillSearchColumn((ColumnInfo)selected);
	    ((DefaultTableModel)table.getModel()).fireTableDataChanged();
	}
    }
    
    protected final void setupTable(JTable jTable1, int index_col) {
	// setText does nothing, so ColorEditor's setText call leaves the button blank and the button
	// shows the colour only through its background.
	final JButton button = new JButton("") {
		public void setText(String s) {}
	    };

	button.setBackground(jTable1.getBackground());
	button.setBorderPainted(false);
	button.setMargin(new Insets(0, 0, 0, 0));


	
	final ColorEditor colorEditor = new ColorEditor(button);

	//set up the editor to be used
	jTable1.setDefaultEditor(colorClass != null ? colorClass :
				(colorClass = findClass("java.awt.Color")),
				colorEditor);

	jTable1.setDefaultRenderer(colorClass != null ? colorClass :
				   (colorClass = findClass("java.awt.Color")),
				   new ColorTableCellRenderer());
	
        final JColorChooser colorChooser = new JColorChooser();
        // Only OK copies the chosen colour into the editor; with no cancel handler, cancelling
        // keeps the previous colour.
        ActionListener okListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorEditor.currentColor = colorChooser.getColor();
                }
            };

        final JDialog dialog = JColorChooser.createDialog(button,
                                        "Pick a Color",
                                        true,  //modal
                                        colorChooser,
                                        okListener,
                                        null); //no CANCEL button handler


        // Each click seeds the chooser with the editor's current colour and opens the modal
        // chooser.
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    button.setBackground(colorEditor.currentColor);
                    colorChooser.setColor(colorEditor.currentColor);
                    dialog.show();
                }
            });
    }
    

    static Class findClass (String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage ());
        }
    }

    static Class colorClass;
}
