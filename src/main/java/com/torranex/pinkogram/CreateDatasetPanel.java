/*
 * A Swing panel that lists the current datasets and creates a new named dataset when its button is
 * pressed. The list's model is the object manager's dataset list model, so the panel reads that
 * table directly. On a click, the typed name is trimmed and rejected if it is empty or already in
 * the list. Otherwise the DatasetSource builds the dataset, which is given the name and added to
 * the object manager. Clicks do nothing until setDatasetSource has supplied a source.
 */
package com.torranex.pinkogram;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CGlobals;
import com.torranex.genecluster.CMJAUI;
import com.torranex.graphics.AbstractActionListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;

public class CreateDatasetPanel extends JPanel {
  private JPanel listPanel;
  private JScrollPane listScrollPane;
  private JList datasetList;
  private JLabel nameLabel;
  private JTextField datasetTextField;
  private JButton create_button;

  /**
   * Builds the dataset on each click; stays null until setDatasetSource is called, and while null
   * the button listener returns at once.
   */
  private DatasetSource data_source;


  public CreateDatasetPanel() {
    // Must run first, because it creates the datasetList and create_button that the next lines
    // use.
    initComponents();
    // make the list act as a view into the object manager's dataset table.
    datasetList.setModel(CGlobals.getObjectManager().getDatasetListModel());

    // action listener for clicks on the create dataset button.
    create_button.addActionListener(new AbstractActionListener() {
      protected void doAction(ActionEvent e)throws Exception {
        if (data_source == null) {
          return;
        }
        Object obj = e.getSource();
        // The listener is added only to create_button, so this check passes for every event it
        // gets.
        if (obj == create_button) {
          String name = datasetTextField.getText();
          if (name != null) {
            // Trimming means "  abc " is checked and stored as "abc", and a name of only spaces
            // becomes empty and falls into the error branch below.
            name = name.trim();
            if (name.length() == 0) {
              CMJAUI.showError(null,
                               "Must give the dataset a name");
            } else if (!isUnique(name)){
              CMJAUI.showError(null,
                               "Must give the dataset a unique name\n" +
                               "\"" + name + "\" is already used!");
            } else {
              // The source is asked for a dataset only after both name checks pass, so a rejected
              // name never builds one.
              CDataset new_dataset = data_source.getDataset();
              if (new_dataset == null) {
                CMJAUI.showError(CreateDatasetPanel.this,
                                 "There are either no rows or no columns or " +
                                 "neither selected rows nor columns");
                return;
              }
              new_dataset.setName(name);
              CGlobals.getObjectManager().add(new_dataset);
            }
          }
        }
      }
    });
  }

  /**
   * Package-private. It can be called again to swap the source, and passing null makes the button
   * do nothing.
   */
  final void setDatasetSource(DatasetSource ds) {
    data_source = ds;
  }

  /*
    returns true if 'name' is not currently in the dataset list model.
  */
  private boolean isUnique(String name) {
    ListModel model = datasetList.getModel();
    // Scans the entries from last to first; an empty model returns true. Each entry's toString is
    // trimmed before an exact, case-sensitive compare, so "Set1 " in the list blocks the name
    // "Set1", but "set1" is still allowed.
    for (int index = model.getSize() - 1; index >= 0; --index) {
      if (name.equals(model.getElementAt(index).toString().trim())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Puts the list inside a titled panel that takes a whole row (REMAINDER) and grows both ways.
   * The label, the text field (which stretches horizontally) and the button share the next row,
   * each with weightx 1.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    listPanel = new JPanel();
    listScrollPane = new JScrollPane();
    datasetList = new JList();
    nameLabel = new JLabel();
    datasetTextField = new JTextField();
    create_button = new JButton();

    setLayout(new GridBagLayout());

    listPanel.setLayout(new BorderLayout());

    listPanel.setBorder(new TitledBorder(null, "Current Datasets", TitledBorder.LEFT, TitledBorder.DEFAULT_JUSTIFICATION));
    listScrollPane.setViewportView(datasetList);

    listPanel.add(listScrollPane, BorderLayout.CENTER);

    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    add(listPanel, gridBagConstraints1);

    nameLabel.setText("Name: ");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.weightx = 1.0;
    add(nameLabel, gridBagConstraints1);

    datasetTextField.setColumns(15);
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    add(datasetTextField, gridBagConstraints1);

    create_button.setText("Create New Dataset");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.weightx = 1.0;
    add(create_button, gridBagConstraints1);

  }//GEN-END:initComponents


  /**
   * Used by the panel to get the dataset to create. A null result is reported to the user as
   * having no rows or columns selected.
   */
  public static interface DatasetSource {
    public CDataset getDataset();
  }
}
