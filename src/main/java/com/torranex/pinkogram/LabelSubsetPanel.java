/*
 * Panel that lists the labels of the rows or columns selected in a SideHeader, or a single
 * placeholder entry when its "use all" checkbox is ticked. setTable must be called first: it binds
 * the table, titles the border and checkbox, and hooks the selection and checkbox listeners.
 * Selection changes rebuild the list only while the panel is marked shown, the selection has
 * settled and use-all is off; setIsShown(true) catches up on any changes made while hidden.
 */
package com.torranex.pinkogram;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.AbstractListSelectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LabelSubsetPanel extends JPanel {

    /** Creates new form LabelSubsetPanel */
    public LabelSubsetPanel() {
        initComponents();
        jList1.setModel(new DefaultListModel());
    }


    public void setTable(SideHeader table, boolean is_row) {
        this.table = table;

        String label = is_row ? "Row" : "Column";
        // With is_row true this gives "[Use all Rows]", the lone entry clearList shows.
        this.cleared_list_text = "[Use all " + label + "s]";
        // The cast relies on initComponents having installed a TitledBorder; its "TEXT" title is
        // replaced here.
        TitledBorder border = (TitledBorder)getBorder();
        border.setTitle(label);

        String text = use_all_labelsCheckBox.getText();
        // Appends to the current text, giving "Use all labels in the Row" or "...Column".
        use_all_labelsCheckBox.setText(text + label);

        setListener(table.getCrossSelectionModel());

        ActionListener listener = new AbstractActionListener() {
            protected final void doAction(ActionEvent ae) {
                // Ticking swaps the list for the placeholder; unticking rebuilds it from the
                // table's current selection.
                if (use_all_labelsCheckBox.isSelected()) clearList();
                else updateList();
            }
        };
        use_all_labelsCheckBox.addActionListener(listener);
    }


    public void setListener(ListSelectionModel selection_model) {
        ListSelectionListener selectionListener = new AbstractListSelectionListener() {
            protected final void doValueChanged(ListSelectionEvent event) {
                // Skipping adjusting events avoids rebuilding the list on every step of a drag
                // selection.
                if (shown && (!(event).getValueIsAdjusting()) && (!use_all_labelsCheckBox.isSelected()))
                    updateList();
            }
        };

        selection_model.addListSelectionListener(selectionListener);
    }


    private final void updateList() {
        DefaultListModel list_model = (DefaultListModel)jList1.getModel();
        // Without a bound table the list is left as it is.
        if (table == null) return;

        int[] indices = table.getSelectedIndices();
        List labs = table.getLabels();
        int length = indices.length;

        list_model.clear();
        // Each selected index picks its label, so indices {0, 2} list the labels at positions 0
        // and 2.
        for (int i = 0; i < length; ++i)
            list_model.addElement(labs.get(indices[i]));
    }


    final void setIsShown(boolean is_shown) {
        // Repeating the current state is a no-op, so an already shown panel is not rebuilt again.
        if (shown == is_shown) return;
        this.shown = is_shown;
        if (is_shown) updateList();
    }


    private void clearList() {
        DefaultListModel list_model = (DefaultListModel)jList1.getModel();
        list_model.clear();
        list_model.addElement(cleared_list_text);
    }


    final boolean isUseAllLabels() {
        return use_all_labelsCheckBox.isSelected();
    }


    /**
     * Reads the table's live selection rather than the list contents, so it holds even in use-all
     * mode; needs setTable first.
     */
    final int[] getSelectedIndices() {
        return table.getSelectedIndices();
    }



    /** Creates and lays out the form's components. */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        use_all_labelsCheckBox = new javax.swing.JCheckBox();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList();

        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.TitledBorder(null, "TEXT", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        use_all_labelsCheckBox.setText("Use all labels in the ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(use_all_labelsCheckBox, gridBagConstraints);

        jScrollPane1.setViewportView(jList1);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);

    }


    private javax.swing.JCheckBox use_all_labelsCheckBox;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList jList1;

    /**
     * Starts false, so selection updates wait until setIsShown(true).
     */
    private boolean shown = false;
    private String cleared_list_text;

    private SideHeader table;

}
