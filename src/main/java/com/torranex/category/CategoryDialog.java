/*
 * Dialog that collects a name for a new label column and lets a keyword tab or a manual tab build
 * that column's contents. display stores the LabelSet and passes the same ColumnInfo array to both
 * panels, each of which is built with this dialog. okToProcess checks the typed name, and
 * addColumn appends the column to the stored LabelSet under that name, then hides the dialog.
 * Cancel and the window close box also only hide it, so display can show the same instance again.
 */
package com.torranex.category;

import com.torranex.genecluster.CMJAUtil;
import com.torranex.graphics.AbstractActionListener;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CategoryDialog extends javax.swing.JDialog {
    /** Creates new form CategoryDialog */
    public CategoryDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
	// One listener serves the buttons, but only Cancel is registered with it; any other source is
	// logged as a warning and not acted on.
	ActionListener but_list = new AbstractActionListener() {
	    protected final void doAction(ActionEvent ev) {
		Object button = ev.getSource();
		if (button == cancelButton)
		    closeDialog(null);
		else CMJAUtil.logWarning("Unknown event source\n" +ev);
	    }
	};
	cancelButton.addActionListener(but_list);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        headerTextField = new javax.swing.JTextField();
        tabbedPane = new javax.swing.JTabbedPane();
        keywordPanel = new com.torranex.category.KeywordPanel(this);
        manualCatPanel1 = new com.torranex.category.ManualCatPanel(this);
        cancelButton = new javax.swing.JButton();
        GridBagConstraints gridBagConstraints1;

        // The label and text field share the first row, each REMAINDER ends a row, the tabbed pane
        // takes all spare space through its weights, and Cancel sits alone on the last row.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("Categorize");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText("New header label: ");
        jLabel1.setToolTipText("Column must have a name");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        getContentPane().add(jLabel1, gridBagConstraints1);

        headerTextField.setColumns(15);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(headerTextField, gridBagConstraints1);

        tabbedPane.addTab("Keyword", keywordPanel);

        tabbedPane.addTab("Manual", manualCatPanel1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        getContentPane().add(tabbedPane, gridBagConstraints1);

        cancelButton.setText("Cancel");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        getContentPane().add(cancelButton, gridBagConstraints1);

        pack();
    }
    
    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        // Hides the window without disposing it, so the same instance and its panels are reused by
        // the next display call; evt is ignored, which lets callers pass null.
        setVisible(false);
    }
    
    /**
     * Needs display to have run first, since labelset is only set there; the header text is used
     * as typed, untrimmed, and okToProcess is what checks it.
     */
    final void addColumn(List data, String type, List colorlabels_list) {
	ColorLabelCell[] color_labels = null;
	if (colorlabels_list != null) {
	    //stored as an array; PanelEnumeration.getCategories reads it back as one
	    color_labels = new ColorLabelCell[colorlabels_list.size()];
	    colorlabels_list.toArray(color_labels);
	}
	labelset.addColumn(headerTextField.getText(), data, type, color_labels);
	closeDialog(null);
    }

    public final void display(LabelSet labelset, ColumnInfo[] infos) {
	this.labelset = labelset;
	keywordPanel.setColumnInfos(infos);
	manualCatPanel1.setColumnInfos(infos);
	// For a modal dialog, show blocks until closeDialog hides it.
	show();
    }

    /**
     * Warns and returns false when the name is empty or only whitespace, or when
     * LabelSet.isColumnNameUnique finds it already used, comparing trimmed names without regard to
     * case, so "Group" clashes with " group".
     */
    final boolean okToProcess() {
	String new_name = headerTextField.getText();
	if (new_name==null || new_name.trim().length()==0) {
	    JOptionPane.showMessageDialog(this,
		 "Enter a name for the New Header Label (column name)",
		 "Warning", JOptionPane.WARNING_MESSAGE);
	    return false;
	}
	else if (!labelset.isColumnNameUnique(new_name)) {
	    JOptionPane.showMessageDialog(this,
		 "Enter a different name for the column\n\"" +new_name+
		 "\" is already used", "Warning", JOptionPane.WARNING_MESSAGE);
	    return false;
	}
	return true;
    }

    private JLabel jLabel1;
    private JTextField headerTextField;
    private JTabbedPane tabbedPane;
    private KeywordPanel keywordPanel;
    private ManualCatPanel manualCatPanel1;
    private JButton cancelButton;

    private com.torranex.category.LabelSet labelset;
}
