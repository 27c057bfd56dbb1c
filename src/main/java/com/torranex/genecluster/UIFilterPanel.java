/*
 * Builds a Swing panel for assembling an ordered chain of dataset filters and producing a new
 * filtered dataset from it. Each "Add >" button reads its text fields into a string array and
 * appends one filter, tagged with a CFilterParams kind constant, to fFilterParams, which is also
 * the data given to the visible JList. The list buttons reorder or delete entries by the list's
 * selected index. A single action listener made in the constructor routes clicks by comparing the
 * event source. Applying passes the whole chain to the Filter method of the dataset selected in
 * cbDatasets, names the result and registers it with the object manager; Compute instead runs one
 * variation filter in the scratch fTmpParams to preview a row count.
 */
package com.torranex.genecluster;

import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.AbstractItemListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UIFilterPanel extends JPanel {
   /**
    * Dataset last read from cbDatasets or passed to datasetChanged; Apply and Compute both
    * overwrite it from the combo.
    */
   CDataset fDataset;
   /**
    * Filter chain built by the Add buttons and handed whole to CDataset.Filter on Apply; the
    * list-edit handlers change it by the JList's selected index.
    */
   CFilterParams fFilterParams;
   CFilterParams fTmpParams;			// scratch filters for the Compute row count
   /**
    * Initial text of tfNewFn; createDatasetButton_ActionPerformed treats the literal "untitled" as
    * a request for a generated name. Field initializers run in declaration order, so this must
    * stay declared above tfNewFn.
    */
   String fDefaultFn = new String("untitled");
   /**
    * Window that cancelAction and dismissButton_Action post WINDOW_CLOSING to; a WindowEvent needs
    * a non-null source, so those buttons fail if the parent is null.
    */
   Window fParent;
   Insets fLabelInsets = new Insets(1,3,1,3);

   /**
    * Field initializers, which create nearly every widget, run right after super(), so the
    * components used below already exist; only the JList, the two CFilterParams, fOM and
    * cbDatasets are assigned here or in createHeaderPanel.
    */
   public UIFilterPanel(Window parent) {
      super();
      fFilterParams = new CFilterParams();
      fFilterList = new JList(fFilterParams);
      fTmpParams  = new CFilterParams();
      fParent = parent;

      setVisible(true);

      Border border = BorderFactory.createEtchedBorder(
	 getBackground().brighter(), getBackground().darker());

      // fOM must be set before createHeaderPanel runs, because that method builds cbDatasets from
      // fOM.createChoices(0).
      fOM = CGlobals.getObjectManager();
      Assert.asssert(fOM != null);

      // Chooses the handler by comparing the event source with each component; both bExcludeAdd
      // and excludeAddButton lead to excludeAction, and cbFilterScheme is included because an
      // editable JComboBox fires action events on selection and on editing.
      ActionListener listener = new AbstractActionListener() {
         protected void doAction(ActionEvent event) {
            Object object = event.getSource();
            if (object == panelAddButton) {
               panelAddButton_ActionPerformed(event);
            }
            else if (object == threshAddButton) {
               threshAddButton_ActionPerformed(event);
            }
            else if (object == normAddButton) {
               normAddButton_ActionPerformed(event);
            }
            else if (object == bExcludeAdd) {
               excludeAction(event);
            }
            else if (object == bBmsAdd) {
               bmsAction(event);
            }
            else if (object == transposeAddButton) {
               transposeAddButton_ActionPerformed(event);
            }
            else if (object == scaleMinAddButton) {
               scaleMinAction(event);
            }
            else if (object == sampleColumnsAddButton) {
               sampleColumnsAddButton_ActionPerformed(event);
            }
            else if (object == globalOffsetAddButton) {
               globalOffsetAddButton_ActionPerformed(event);
            }
            else if (object == rowOffsetAddButton) {
               rowOffsetAddButton_ActionPerformed(event);
            }
            else if (object == logAddButton) {
               logAddButton_ActionPerformed(event);
            }
            else if (object == excludeAddButton) {
               excludeAction(event);
            }
            else if (object ==  cancelButton) {
               cancelAction(event);
            }
            else if (object == applyButton) {
               createDatasetButton_ActionPerformed(event);
            }
            else if (object ==  okButton) {
               dismissButton_Action(event);
            }
            else if (object ==  fbpDeleteAll) {
               fbpDeleteAll_ActionPerformed(event);
            }
            else if (object ==  fbpDeleteSelected) {
               fbpDeleteSelected_ActionPerformed(event);
            }
            else if (object ==  fbpMoveUp) {
               fbpMoveUp_ActionPerformed(event);
            }
            else if (object ==  fbpMoveDown) {
               fbpMoveDown_ActionPerformed(event);
            }
            else if (object ==  computeButton) {
               computeButton_ActionPerformed(event);
            }
            else if (object ==  dirButton) {
               dirButton_ActionPerformed(event);
            }
            else if (object ==  bRememberScheme) {
               saveFilterScheme(event);
            }
            else if (object ==  cbFilterScheme) {
               cbAction(event);
            }
            else if (object ==  bCreateName) {
               createName();
            }
            else if (object ==  bCreateFilterName) {
               createFilterName(event);
            }
         }
      };

      // Define contents

      Container contentPane = this;
      // Grid: the header spans both columns on row 0; the left column holds the row-variation
      // filters (row 1) and the other filters (row 2); the right column holds the filter list, the
      // only part with vertical weight, above the footer buttons.
      contentPane.setLayout(new GridBagLayout());
      contentPane.add(headerPanel, new GBCWrapper(0, 0, 2, 1, 1.0, 0.0,
         GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,
         new Insets(3,3,0,3),0,0));
      contentPane.add(chipFiltersPanel, new GBCWrapper(0, 1, 1, 1, 1.0, 0.0,
         GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
         new Insets(3,3,0,3),0,0));
      contentPane.add(otherFiltersPanel, new GBCWrapper(
	 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
	 GridBagConstraints.HORIZONTAL,
         new Insets(3,3,0,3),0,0));
      contentPane.add(filterListPanel, new GBCWrapper(
	 1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
	 GridBagConstraints.BOTH,
         new Insets(5,10,-120,10),0,0));
      contentPane.add(footerPanel, new GBCWrapper(
	 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
	 GridBagConstraints.NONE,
         new Insets(5,0,0,0),0,0));

      //Create dataset header panel
      createHeaderPanel(listener);

      // Left to right: move down, move up, delete selected, delete all.
      filterButtonsPanel.setLayout(new GridLayout(1,4,0,0));
      filterButtonsPanel.add(fbpMoveDown);
      filterButtonsPanel.add(fbpMoveUp);
      filterButtonsPanel.add(fbpDeleteSelected);
      filterButtonsPanel.add(fbpDeleteAll);

      filterListPanel.setLayout(new GridBagLayout());
      filterListPanel.add(lFilterList, new GBCWrapper(0, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,0,0,0),0,0));
      filterListPanel.add(filterButtonsPanel, new GBCWrapper(1, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,0,0,0),0,0));
      // The list sits in a scroll pane spanning both columns of filterListPanel, so a long chain
      // scrolls instead of growing the panel.
      filterListPanel.add(new JScrollPane(fFilterList), new GBCWrapper(0, 1, 2, 1, 1.0, 1.0,
         GridBagConstraints.CENTER,GridBagConstraints.BOTH,
         new Insets(0,0,0,0),0,0));
      filterListPanel.add(lNewDataset, new GBCWrapper(0, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.BOTH,
         new Insets(10,0,0,0),0,0));
      filterListPanel.add(bCreateName, new GBCWrapper(1, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.BOTH,
         new Insets(10,0,0,0),0,0));
      filterListPanel.add(tfNewFn, new GBCWrapper(0, 3, 2, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.BOTH,
         new Insets(5,0,0,0),0,0));

      chipFiltersPanel.setBorder(new TitledBorder(border,
	 "Row Variation Filters",
	 TitledBorder.CENTER,
	 TitledBorder.TOP, CMJAUI.displayFont, Color.black));
      chipFiltersPanel.setLayout(new GridBagLayout());

      chipFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lPanelStr, new GBCWrapper(1, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(cbPanelStr, new GBCWrapper(2, 0, 3, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(panelAddButton, new GBCWrapper(5, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,5,5),0,0));

      chipFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lMinVal, new GBCWrapper(1, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfMinVal, new GBCWrapper(2, 1, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lMaxVal, new GBCWrapper(3, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfMaxVal, new GBCWrapper(4, 1, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(threshAddButton, new GBCWrapper(5, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,5,5),0,0));

      chipFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lFold, new GBCWrapper(1, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfFold, new GBCWrapper(2, 2, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lDiff, new GBCWrapper(3, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfDiff, new GBCWrapper(4, 2, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));

      // The exclude and BMS rows have no fold or difference fields of their own: excludeAction and
      // bmsAction both read tfFold and tfDiff from the row above.
      chipFiltersPanel.add(rbExcludeHigh, new GBCWrapper(1, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,15,0,10),0,0));
      chipFiltersPanel.add(tfExcludeHigh, new GBCWrapper(2, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lExcludeLow, new GBCWrapper(3, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfExcludeLow, new GBCWrapper(4, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(bExcludeAdd, new GBCWrapper(5, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.CENTER,GridBagConstraints.NONE,
         new Insets(0,5,0,5),0,0));

      chipFiltersPanel.add(rbBmsFreq, new GBCWrapper(1, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,15,0,10),0,0));
      chipFiltersPanel.add(tfBmsFreq, new GBCWrapper(2, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(bBmsAdd, new GBCWrapper(5, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.CENTER,GridBagConstraints.NONE,
         new Insets(0,0,5,0),0,0));

      // Row 5 is the preview: computeButton writes its count into lNewNum, which starts as "?".
      chipFiltersPanel.add(lNewRows, new GBCWrapper(1, 5, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.NONE,
         new Insets(0,15,0,10),0,0));
      chipFiltersPanel.add(lNewNum, new GBCWrapper(2, 5, 1, 1, 0.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,0,0,0),0,0));
      chipFiltersPanel.add(computeButton, new GBCWrapper(3, 5, 1, 1, 0.0, 0.0,
         GridBagConstraints.CENTER,GridBagConstraints.NONE,
         new Insets(0,0,5,0),0,0));

      chipFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 6, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lMean, new GBCWrapper(1, 6, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfMean, new GBCWrapper(2, 6, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(lVar, new GBCWrapper(3, 6, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(tfVar, new GBCWrapper(4, 6, 1, 1, 1.0, 0.0,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      chipFiltersPanel.add(normAddButton, new GBCWrapper(5, 6, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,3,5),0,0));

      // Both radio buttons share one ButtonGroup, so at most one is selected; MyItemListener then
      // enables the field set that belongs to the selected one.
      MyItemListener itemListener = new MyItemListener();
      bgFilters.add(rbExcludeHigh);
      bgFilters.add(rbBmsFreq);
      rbExcludeHigh.setFont(CMJAUI.labelFont);
      rbExcludeHigh.addItemListener(itemListener);
      // The listener is attached before this call so the selection event can run setExcludeFilter
      // and leave the BMS field and its button disabled from the start.
      rbExcludeHigh.setSelected(true);
      rbBmsFreq.setFont(CMJAUI.labelFont);
      rbBmsFreq.setSelected(false);
      rbBmsFreq.addItemListener(itemListener);

      // Define otherFiltersPanel
   
      otherFiltersPanel.setBorder(new TitledBorder(border,
	 "Other Filters",
	 TitledBorder.CENTER,
	 TitledBorder.TOP, CMJAUI.displayFont, Color.black));
      otherFiltersPanel.setLayout(new GridBagLayout());

      // Fixes the preferred width at 50 pixels while keeping the field's own preferred height.
      tfGlobalOffset.setPreferredSize(new Dimension(50,
         tfGlobalOffset.getPreferredSize().height));
      tfRowOffset.setPreferredSize(new Dimension(50,
         tfRowOffset.getPreferredSize().height));
      tfStrictFold.setPreferredSize(new Dimension(50,
         tfStrictFold.getPreferredSize().height));
      tfStrictDiff.setPreferredSize(new Dimension(50,
         tfStrictDiff.getPreferredSize().height));

      otherFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(lTranspose, new GBCWrapper(1, 0, 4, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(transposeAddButton, 
         new GBCWrapper(5, 0, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,5,5),0,0));

      otherFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(lScaleMin, new GBCWrapper(1, 1, 4, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(scaleMinAddButton,
         new GBCWrapper(5, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,5,5),0,0));

      otherFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 2, 4, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(lRandom, new GBCWrapper(1, 2, 4, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(sampleColumnsAddButton,
         new GBCWrapper(5, 2, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,5,5),0,0));

      otherFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(lGlobalOffset, new GBCWrapper(1, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(tfGlobalOffset, new GBCWrapper(2, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(globalOffsetAddButton,
         new GBCWrapper(5, 3, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,5,5),0,0));

      otherFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(lRowOffset, new GBCWrapper(1, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(tfRowOffset, new GBCWrapper(2, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(rowOffsetAddButton,
         new GBCWrapper(5, 4, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,3,5),0,0));

      otherFiltersPanel.add(CMJAUI.createDotLabel(),
         new GBCWrapper(0, 5, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(lLog, new GBCWrapper(1, 5, 4, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,0,0),0,0));
      otherFiltersPanel.add(logAddButton,
         new GBCWrapper(5, 5, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST,GridBagConstraints.NONE,
         new Insets(0,5,3,5),0,0));

      footerPanel.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
      footerPanel.add(applyButton);
      footerPanel.add(cancelButton);
      footerPanel.add(okButton);

      panelAddButton.addActionListener(listener);
      threshAddButton.addActionListener(listener);
      normAddButton.addActionListener(listener);
      varAddButton.addActionListener(listener);
      bExcludeAdd.addActionListener(listener);
      bBmsAdd.addActionListener(listener);
      transposeAddButton.addActionListener(listener);
      scaleMinAddButton.addActionListener(listener);
      sampleColumnsAddButton.addActionListener(listener);
      globalOffsetAddButton.addActionListener(listener);
      rowOffsetAddButton.addActionListener(listener);
      logAddButton.addActionListener(listener);
      strictAddButton.addActionListener(listener);
      excludeAddButton.addActionListener(listener);
      okButton.addActionListener(listener);
      cancelButton.addActionListener(listener);
      applyButton.addActionListener(listener);

      fbpDeleteAll.addActionListener(listener);
      fbpDeleteSelected.addActionListener(listener);
      fbpMoveUp.addActionListener(listener);
      fbpMoveDown.addActionListener(listener);
      computeButton.addActionListener(listener);
      dirButton.addActionListener(listener);


      lNewRows.setFont(CMJAUI.smallLabelFont);
      lNewNum.setHorizontalAlignment(SwingConstants.CENTER);
      lNewNum.setFont(new Font("Dialog", Font.BOLD, 12));
      computeButton.setFont(CMJAUI.smallLabelFont);
      defCheckBox.setFont(CMJAUI.labelFont);
      tfMinVal.setColumns(5);
      tfMaxVal.setColumns(6);
      // Editable so a column string not yet in the list can be typed and then used by
      // panelAddButton_ActionPerformed.
      cbPanelStr.setEditable(true);
      cbPanelStr.setFont(CMJAUI.labelFont);

      new UIFilterPanelClosure2(this, new int[] { 0 });

   // Disable apply buttons
      enableButtons(false);
   
   // Add list listener
      fFilterList.addListSelectionListener(new ListSelectionListener() {
	 // This only ever enables; clearing the selection does not disable the list buttons, and the
	 // delete handlers do that once the list is empty.
	 public void valueChanged(ListSelectionEvent e) {
	    if( fFilterList.getSelectedIndex() >= 0 )
	       enableListButtons(true);
	 }
      }); 
      // The list buttons start disabled until the first selection, since the move and delete
      // handlers act on the selected index.
      enableListButtons(false);
   }

   /**
    * Java serialization calls this private hook by reflection; it logs the class and then writes
    * the fields by the default mechanism.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      System.out.println("Serializing: " + getClass());
      out.defaultWriteObject();
   }

   /**
    * Counterpart of writeObject: logs the class, then restores the fields by the default
    * mechanism.
    */
   private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
      System.out.println("Deserializing: " + getClass());
      in.defaultReadObject();
   }

// Enable/disable

   protected final void enableButtons(boolean enable)
   {
      // The create-name button and the three footer buttons are switched together.
      bCreateName.setEnabled(enable);
      applyButton.setEnabled(enable);
      cancelButton.setEnabled(enable);
      okButton.setEnabled(enable);
   }

   protected final void enableListButtons(boolean enable)
   {
      // The four list-editing buttons are switched together; the selection listener turns them on
      // and the delete handlers turn them off.
      fbpMoveDown.setEnabled(enable);
      fbpMoveUp.setEnabled(enable);
      fbpDeleteSelected.setEnabled(enable);
      fbpDeleteAll.setEnabled(enable);
   }

// Set up excl.
   void setBmsFilter() {
      // BMS mode: disables the exclude-high and exclude-low fields and their Add button, and
      // enables the frequency field and its button. computeButton_ActionPerformed later uses
      // bBmsAdd.isEnabled() to tell which mode is on.
      tfExcludeHigh.setEnabled(false);
      tfExcludeLow.setEnabled(false);
      bExcludeAdd.setEnabled(false);
      tfBmsFreq.setEnabled(true);
      bBmsAdd.setEnabled(true);

   }

   /**
    * Exclude mode, the mirror of setBmsFilter: enables the high and low fields and their button,
    * and disables the BMS ones.
    */
   void setExcludeFilter() {
      tfBmsFreq.setEnabled(false);
      bBmsAdd.setEnabled(false);
      tfExcludeHigh.setEnabled(true);
      tfExcludeLow.setEnabled(true);
      bExcludeAdd.setEnabled(true);
   }

   /**
    * Acts only on SELECTED events; the DESELECTED event from the other radio button is ignored,
    * because the newly selected button already sets both groups.
    */
   class MyItemListener extends AbstractItemListener {
      public void doItemChanged(ItemEvent e) {
         Object source = e.getItemSelectable();
         if (e.getStateChange() == ItemEvent.SELECTED) {
            if (source == rbExcludeHigh) {
               setExcludeFilter();
            }
            else if (source == rbBmsFreq) {
	       setBmsFilter();
            }
         }
      }
   }

   /**
    * Builds the dataset and template header, and wires its buttons and template combo to the
    * shared listener passed in from the constructor.
    */
   void createHeaderPanel(final ActionListener listener)
   {
      Border border = BorderFactory.createEtchedBorder(
	 getBackground().brighter(), getBackground().darker());
      headerPanel.setBorder(border);
      headerPanel.setLayout( new GridBagLayout() );
      // cbDatasets is assigned here; Apply, Compute and createName all read its selected item, so
      // this method must run before any of them.
      cbDatasets = fOM.createChoices(0);	
	
      dataSetLabel.setFont( CMJAUI.boldLabelFont );

      headerPanel.add( lDataset,
	 new GBCWrapper(0, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,3,0,0),0,0));
      headerPanel.add( cbDatasets,
	 new GBCWrapper(1, 0, 1, 1, 1.0, 0.0,
	    GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,3,0,5),0,0));
      headerPanel.add( defCheckBox,
	new GBCWrapper(0, 1, 2, 1, 0.0, 0.0,
	    GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,3,0,0),0,0));
      headerPanel.add( lTemplate,
	 new GBCWrapper(0, 2, 1, 1, 0.0, 0.0,
	    GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,3,5,0),0,0));
      headerPanel.add( cbFilterScheme,
	 new GBCWrapper(1, 2, 1, 1, 1.0, 0.0,
	    GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,3,5,5),0,0));
      // Adding the first item to an empty JComboBox selects it automatically, so
      // setSelectedIndex(-1) clears it and the template combo starts blank. The action listener is
      // attached only afterwards, so neither step reaches cbAction and no default filters are
      // added at start-up.
      cbFilterScheme.setEditable(true);
      cbFilterScheme.addItem("Default Template");
      cbFilterScheme.setSelectedIndex(-1);
      cbFilterScheme.addActionListener(listener);
      bCreateName.addActionListener(listener);
      bCreateFilterName.addActionListener(listener);
      bRememberScheme.addActionListener(listener);
      cbFilterScheme.addItemListener(
	new AbstractItemListener() {
	   public void doItemChanged(ItemEvent event) {
	      event.getStateChange();
	      String item = (String)event.getItem();
	   }
	} // AbstractItemListener
	);
   } // createHeaderPanel

   void saveFilterScheme(ActionEvent aEvent) {
      System.out.println("SaveFilterScheme called");
      // Reads the editor text rather than the selected item, so a name just typed into the
      // editable combo is captured even before it is committed.
      String tmpStr =(String) cbFilterScheme.getEditor().getItem();
	if( tmpStr == null )return;
      // filterSchemes mirrors the names added here, so saving the same name twice adds it to the
      // combo only once.
      if (!filterSchemes.contains( tmpStr ))
      {
	 filterSchemes.add( tmpStr );
	 cbFilterScheme.addItem( tmpStr );
      }
   }

   /**
    * Runs on every action event of the template combo, including the one JComboBox fires when
    * setSelectedIndex(-1) clears it; that selection is null, hence the early return.
    */
   void cbAction(ActionEvent aEvent) {
      String tmpStr = (String)cbFilterScheme.getSelectedItem();
	if( tmpStr == null )return;
      // Only the built-in template does anything. Choosing it appends its filters to whatever is
      // already in the list, so picking it twice adds them twice.
      if( tmpStr.equals("Default Template") )
         defFilterSchemeButton_ActionPerformed(aEvent);
   }

// Dataset name, template name

   JPanel headerPanel = new JPanel();
   JLabel lDataset = CMJAUI.createLabel("Dataset to Filter:");
   JLabel lNewDataset = CMJAUI.createLabel("New Dataset Name:");
   JComboBox cbDatasets;
   JLabel dataSetLabel = CMJAUI.createLabel("hl60_tpa.res");
   JLabel lTemplate = CMJAUI.createLabel("Filter Template:",
      "Filters to apply.  Substitutes current filtering values into a filter template.");
   JComboBox cbFilterScheme = new JComboBox();
   /**
    * Names added by saveFilterScheme, kept only to avoid adding duplicates to cbFilterScheme.
    */
   List filterSchemes = CMJAUtil.createList();

// Filter list

   JPanel filterListPanel = new JPanel();
   /**
    * Created in the constructor, after fFilterParams exists, because it is built from that object.
    */
   JList fFilterList;
   JPanel filterButtonsPanel = new JPanel();
   JButton fbpMoveDown = CMJAUI.createButton("D");
   JButton fbpMoveUp = CMJAUI.createButton("U");
   JButton fbpDeleteSelected = CMJAUI.createButton("X");
   JButton fbpDeleteAll = CMJAUI.createButton("XX");
   JLabel lFilterList = CMJAUI.createLabel("Filters to Apply:");
   JLabel lTemplateName = CMJAUI.createLabel("Template Name");
   JTextField tfTemplateName = CMJAUI.createInputText("untitled");
   JButton bCreateFilterName = CMJAUI.createButton("Create Name",
	"Creates name based on filters applied");
   JButton bRememberScheme = CMJAUI.createButton("Remember Template");

// Columns, thresholds

   JPanel chipFiltersPanel = new JPanel();
   JLabel lPanelStr = CMJAUI.createLabel("Columns (e.g. 0-3,5,9):",
	"Enter a range of columns to keep in the new datasetXS.");
   JTextField tfPanelStr = CMJAUI.createInputText("");
   JComboBox cbPanelStr = new JComboBox();
   /**
    * Column strings already offered in cbPanelStr, kept so datasetChanged does not add the same
    * one twice.
    */
   List panelStrs = CMJAUtil.createList();

   JButton panelAddButton = CMJAUI.createButton("Add >");
   JLabel lMinVal = CMJAUI.createLabel("Clip Values to Min:", "Set values < Min to Min");
   JTextField tfMinVal    = CMJAUI.createInputText("20");
   JLabel lMaxVal = CMJAUI.createLabel("AND Max:", "Set values > Max to Max");
   JTextField tfMaxVal    = CMJAUI.createInputText("16000");
   JButton threshAddButton = CMJAUI.createButton("Add >");

// Other filters

   JPanel otherFiltersPanel = new JPanel();
   JLabel lFold = CMJAUI.createLabel("Keep if Max/Min >=", "Drop row if max fold change < value");
   JTextField tfFold      = CMJAUI.createInputText("3");
   JLabel lDiff = CMJAUI.createLabel("AND Max-Min >=", "Drop row if max difference < value");
   JTextField tfDiff      = CMJAUI.createInputText("100");
   JButton varAddButton = CMJAUI.createButton("Add >");

// Exclude

   ButtonGroup bgFilters = new ButtonGroup();
   JRadioButton rbExcludeHigh  = new JRadioButton("Exclude High");
   JLabel lExcludeHigh = CMJAUI.createLabel("Exclude High");

   JTextField tfExcludeHigh      = CMJAUI.createInputText("0");
   JLabel lExcludeLow = CMJAUI.createLabel("AND Exclude Low");
   JTextField tfExcludeLow      = CMJAUI.createInputText("0");
   JButton bExcludeAdd = CMJAUI.createButton("Add >");

// BMS Filter
   
   JRadioButton rbBmsFreq  = new JRadioButton("BMS Freq Filter");
   JLabel lBmsFreq = CMJAUI.createLabel("BMS Frequency");
   JTextField tfBmsFreq = CMJAUI.createInputText("0");
   JButton bBmsAdd = CMJAUI.createButton("Add >");

   JLabel lNewRows = CMJAUI.createLabel("New Rows");
   JLabel lNewNum = CMJAUI.createLabel("?");
   JButton computeButton = CMJAUI.createButton("Compute");

// Conditional exclusion filters (not placed on the panel)

   JLabel lStrictFold = CMJAUI.createLabel("Strict Max/Min >=", "Drop row if max fold change < value");
   JTextField tfStrictFold = CMJAUI.createInputText("5");
   JLabel lStrictDiff = CMJAUI.createLabel("AND Max-Min >=", "Drop row if max difference < value");
   JTextField tfStrictDiff= CMJAUI.createInputText("500");
   JButton strictAddButton = CMJAUI.createButton("Add >");

   JLabel lExclude = CMJAUI.createLabel("Exclude", "Exclude X top and bottom samples when calculating statistics");
   JTextField tfExclude      = CMJAUI.createInputText("1");
   JLabel lExcludeFold = CMJAUI.createLabel("where Max/Min >=", "Drop row if row variation < value");
   JTextField tfExcludeFold      = CMJAUI.createInputText("3");
   JButton excludeAddButton = CMJAUI.createButton("Add >");


// Transform

   JLabel lMean = CMJAUI.createLabel("Normalize to Mean:", "Set mean of row to value");
   JTextField tfMean      = CMJAUI.createInputText("0");
   JLabel lVar = CMJAUI.createLabel("AND Variance:", "Set variance of row to value");
   JTextField tfVar       = CMJAUI.createInputText("1");
   JButton normAddButton = CMJAUI.createButton("Add >");


// drop/save

   JTextField tfNewFn    = CMJAUI.createInputText(fDefaultFn);
   JButton bCreateName = CMJAUI.createButton("Create Name",
      "Creates name based on filters applied");
   JButton dirButton  = CMJAUI.createButton("Save new dataset as ...");
   JCheckBox defCheckBox    = new JCheckBox("Make new dataset the default", true);
   JButton transposeAddButton = CMJAUI.createButton("Add >");
   JButton scaleMinAddButton = CMJAUI.createButton("Add >");
   JLabel lRandom = CMJAUI.createLabel("Randomize by bootstrap sampling columns");
   JLabel lTranspose = CMJAUI.createLabel("Transpose Dataset (resets panels)");
   JLabel lScaleMin = CMJAUI.createLabel("Scale by minimum value");
   JButton sampleColumnsAddButton = CMJAUI.createButton("Add >");
   JLabel lGlobalOffset = CMJAUI.createLabel("Shift global min to:");
   JTextField tfGlobalOffset = CMJAUI.createInputText("0");
   JButton globalOffsetAddButton = CMJAUI.createButton("Add >");
   JLabel lRowOffset = CMJAUI.createLabel("Shift row mins to:");
   JTextField tfRowOffset = CMJAUI.createInputText("0");
   JButton rowOffsetAddButton = CMJAUI.createButton("Add >");
   JLabel lLog = CMJAUI.createLabel("x -> Log10(x)");
   JButton logAddButton = CMJAUI.createButton("Add >");

/**
 * Set in the constructor from CGlobals; createHeaderPanel depends on it being set first.
 */
CObjectManager fOM;

//Create name based on filters applied

   String createName()
   {
    // If the selected item is not a CDataset, or nothing is selected, the base stays "untitled".
    // Otherwise it is the token of the dataset name followed by "_" and each filter's abbreviation
    // in list order; for example, the token "hl60" with two filters abbreviated A and B gives
    // "hl60_A_B".
    Object o = cbDatasets.getSelectedItem();
    String baseName = "untitled";
    if( o instanceof CDataset )
    {
       CDataset d = (CDataset)o;
       baseName = CMJAUtil.getToken(d.getName());
       for (int i = 0; i < fFilterParams.size(); i++) {
          baseName += "_" + fFilterParams.getFilterDesc(i).getFilterAbbr();
       }
    }
    // getUniqueName is applied to either base, and the result is both shown in tfNewFn and
    // returned, so createDatasetButton_ActionPerformed can use it directly.
    baseName = CObjectManager.getUniqueName(baseName);
    tfNewFn.setText( baseName );
    return baseName;
   }

   /**
    * Empty handler for bCreateFilterName.
    */
   void createFilterName(ActionEvent aEvent) // no-op
   {
   }


//Filter panels

   void panelAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
   // Add filter
         String[] paramStrs = new String[1];
         // The combo's selected item replaces the text field's value straight away, so the column
         // string passed to addFilter is the one chosen or typed in cbPanelStr, and it is null if
         // nothing is selected.
         paramStrs[0] = tfPanelStr.getText();
         paramStrs[0] = (String)cbPanelStr.getSelectedItem();
         fFilterParams.addFilter(CFilterParams.kPanel,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Panel Specification, " + e.getMessage());
      }
   }

//Apply threshold filter to row

   void threshAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         // Min, then max, exactly as typed; a NumberFormatException raised inside addFilter is
         // logged here instead of reaching the listener.
         String[] paramStrs = new String[2];
         paramStrs[0] = tfMinVal.getText();
         paramStrs[1] = tfMaxVal.getText();
         fFilterParams.addFilter(CFilterParams.kThreshold,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Threshold Filter, " + e.getMessage());
      }
    }

   void excludeAction(ActionEvent event)
   {
      excludeAction(fFilterParams);
   }

   /**
    * Takes the target chain as a parameter, so Apply adds to fFilterParams while Compute adds to
    * the scratch fTmpParams using the same field values.
    */
   void excludeAction(CFilterParams filterParams)
   {
      try
      {
         // The order is fold, difference, low, high, with low before high, the reverse of the
         // on-screen order. Unlike the other Add handlers, any other exception is also caught here
         // and its stack trace printed.
         String[] paramStrs = new String[4];
         paramStrs[0] = tfFold.getText();
         paramStrs[1] = tfDiff.getText();
         paramStrs[2] = tfExcludeLow.getText();
         paramStrs[3] = tfExcludeHigh.getText();
         filterParams.addFilter(CFilterParams.kExclude,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Exclude Variation Filter, " + e.getMessage());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   void bmsAction(ActionEvent event)
   {
      bmsAction(fFilterParams);
   }

   /**
    * Same pattern as excludeAction, with the frequency as the third value; here only
    * NumberFormatException is caught.
    */
   void bmsAction(CFilterParams filterParams)
   {
      try
      {
         String[] paramStrs = new String[3];
         paramStrs[0] = tfFold.getText();
         paramStrs[1] = tfDiff.getText();
         paramStrs[2] = tfBmsFreq.getText(); // freq
         filterParams.addFilter(CFilterParams.kBmsFreq,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: BMS Frequency Filter, " + e.getMessage());
      }
   }

   void normAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         String[] paramStrs = new String[2];
         paramStrs[0] = tfMean.getText();
         paramStrs[1] = tfVar.getText();
         fFilterParams.addFilter(CFilterParams.kRowNormalization,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Row Normalization Filter, " + e.getMessage());
      }
   }

   void transposeAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         // Parameterless filters pass an empty array rather than null.
         String[] paramStrs = new String[0];
         fFilterParams.addFilter(CFilterParams.kTranspose,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Transpose Filter, " + e.getMessage());
      }
   }

   void scaleMinAction(ActionEvent event)
   {
      try
      {
         String[] paramStrs = new String[0];
         fFilterParams.addFilter(CFilterParams.kScaleMin,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Scale Min Filter, " + e.getMessage());
      }
   }

   void globalOffsetAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         String[] paramStrs = new String[1];
         paramStrs[0] = tfGlobalOffset.getText();
         fFilterParams.addFilter(CFilterParams.kGlobalOffset,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Global Offset Filter, " + e.getMessage());
      }
   }

   void rowOffsetAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         String[] paramStrs = new String[1];
         paramStrs[0] = tfRowOffset.getText();
         fFilterParams.addFilter(CFilterParams.kRowOffset,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Row Offset Filter, " + e.getMessage());
      }
   }

   void logAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         String[] paramStrs = new String[0];
         fFilterParams.addFilter(CFilterParams.kLog10,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Row Offset Filter, " + e.getMessage());
      }
   }

   void sampleColumnsAddButton_ActionPerformed(ActionEvent event)
   {
      try
      {
         String[] paramStrs = new String[0];
         fFilterParams.addFilter(CFilterParams.kSampleColumns,paramStrs);
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Random Column Filter, " + e.getMessage());
      }
   }

   /**
    * Built-in template: appends threshold, exclude and normalization filters in that order, each
    * taken from the fields' current values; the exclude filter is added whichever radio button is
    * selected.
    */
   void defFilterSchemeButton_ActionPerformed(ActionEvent event)
   {
      threshAddButton_ActionPerformed(event);
      excludeAction(event);
      normAddButton_ActionPerformed(event);
   }

// Bottom

   JPanel footerPanel = new JPanel();
   JButton applyButton = CMJAUI.createButton("Apply Filters");
   JButton cancelButton = CMJAUI.createButton("Close");
   JButton okButton = CMJAUI.createButton("Apply and Close");

   void cancelAction(ActionEvent event)
   {
      // Posting WINDOW_CLOSING to the system queue makes the parent window handle it later, just
      // as if its close box had been clicked; the panel itself does not hide or dispose anything.
      WindowEvent e = new WindowEvent(fParent,WindowEvent.WINDOW_CLOSING);
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
   }

   /**
    * Applies first, then posts the close event; an exception from the apply step other than the
    * NumberFormatException it catches leaves the window open.
    */
   void dismissButton_Action(ActionEvent aEvent)
   {
      createDatasetButton_ActionPerformed(aEvent);
      WindowEvent e = new WindowEvent(fParent,WindowEvent.WINDOW_CLOSING);
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
   }

   /**
    * Runs the whole chain on the selected dataset. A CDataset must be selected in cbDatasets: with
    * no selection, fDataset is null and the Filter call fails.
    */
   void createDatasetButton_ActionPerformed(ActionEvent event)
   {
      CDataset filteredDataset=null;
      try
      {
         CObjectManager om = CGlobals.getObjectManager();
         fDataset = (CDataset)cbDatasets.getSelectedItem();
         filteredDataset = fDataset.Filter(fFilterParams);
         // A null result from Filter registers nothing and shows no message.
         if (filteredDataset != null)
         {
            String datasetName = tfNewFn.getText();
            // Only the exact default text triggers createName, which also makes the name unique; a
            // typed name is used as it is.
            if( datasetName.equals("untitled") )datasetName = createName();
            // File.getName keeps only the part after the last path separator, so "results/hl60_x"
            // becomes "hl60_x".
            File tmpFile = new File(datasetName);
            filteredDataset.setName(tmpFile.getName());
            filteredDataset.setInited(true);
            // With the checkbox ticked, the two-argument add is called with true; otherwise the
            // one-argument add is used.
            if (defCheckBox.isSelected())
            {
               om.add(filteredDataset,true);
            }
            else
               om.add( filteredDataset );
         }
      }
      catch (NumberFormatException e)
      {
         CMJAUtil.logMsg("Error: Filtering Error 1, " + e.getMessage());
      }
   }

   void fbpDeleteAll_ActionPerformed(ActionEvent aEvent)
   {
         fFilterParams.clear();
	 // This fires an action event with a null selection, which cbAction ignores.
	 cbFilterScheme.setSelectedIndex(-1); // Disassociate current template
         enableListButtons(false);
   }

   void fbpDeleteSelected_ActionPerformed(ActionEvent aEvent)
   {
	// num becomes the size after the removal. If entries remain, the selection stays on the same
	// index, which now holds the next entry, unless the last entry was removed; for example,
	// removing index 2 of 3 leaves 2 entries and selects index 1.
	int index = fFilterList.getSelectedIndex();
	int num = fFilterParams.size();
        fFilterParams.remove( index );
	if( --num > 0 ){
          if( index == num )
            fFilterList.setSelectedIndex(num-1);
	  else
            fFilterList.setSelectedIndex(index);
	}
	// Checks the JList's model and disables the list buttons once it is empty.
	if( ((fFilterList.getModel()).getSize()) == 0 ){
	    enableListButtons(false);
	}

   }

   void fbpMoveUp_ActionPerformed(ActionEvent aEvent)
   {
      int index = fFilterList.getSelectedIndex();
      // index > 0 rules out both the first entry and no selection (-1). For example, index 2 swaps
      // entries 1 and 2 and moves the selection to 1, so repeated clicks keep moving the same
      // filter up.
      if( index > 0 && fFilterParams.size() > 1 )
      {
	Object item1 = fFilterParams.get(index);
	Object item2 = fFilterParams.get(index-1);
	fFilterParams.set(index-1,item1);
	fFilterParams.set(index,item2);
	fFilterList.setSelectedIndex(index-1);
      }
   }

   void fbpMoveDown_ActionPerformed(ActionEvent aEvent)
   {
      int index = fFilterList.getSelectedIndex();
      int num = fFilterParams.size();
      // Swaps with the next entry, so the last entry (index num-1) stays where it is; the
      // selection follows the moved filter.
      if( num > 1 && index < num-1 )
      {
        Object item1 = fFilterParams.get(index);
        Object item2 = fFilterParams.get(index+1);
        fFilterParams.set(index+1,item1);
        fFilterParams.set(index,item2);
        fFilterList.setSelectedIndex(index+1);
      }
   }


   /**
    * Preview only: fTmpParams is cleared and given a single exclude or BMS filter, depending on
    * which mode is enabled, so the count reflects that one filter rather than the chain in the
    * list, and fFilterParams is untouched.
    */
   void computeButton_ActionPerformed(ActionEvent aEvent)
   {
      fDataset = (CDataset)cbDatasets.getSelectedItem();
      fTmpParams.clear();
      if( bBmsAdd.isEnabled() ) 
         bmsAction(fTmpParams);
      else
	 excludeAction(fTmpParams);
      // Applies the scratch filter to fDataset with the arguments 0 and false, then shows
      // outIntValue(0, 0) as the "New Rows" count.
      fTmpParams.applyFilterInPlace(0,fDataset, false);
      int newRows = fTmpParams.outIntValue(0,0);
      lNewNum.setText(Integer.toString(newRows));
   }

   /**
    * Empty handler for dirButton.
    */
   void dirButton_ActionPerformed(ActionEvent aEvent)
   {
    }

   /**
    * Updates the dataset label and offers column strings for the Columns combo that suit the new
    * dataset.
    */
   public void datasetChanged(CDataset d)
   {
      System.out.println("UIFilterPanel::datasetChanged called");
      fDataset = d;
      dataSetLabel.setText(
         fDataset.getName() + "   (Rows: " +
         fDataset.getNumRows() + "   Cols: " +
         fDataset.getNumCols() + ")");
      String tmpStr;
      // For 10 columns, lastInd is 9 and the full range is "0-9"; a new string goes at the end of
      // the combo, and panelStrs stops it from being added twice.
      int lastInd = fDataset.getNumCols()-1;
      tmpStr = "0" + "-" + lastInd;
      tfPanelStr.setText("0" + "-" + lastInd);
      if (!panelStrs.contains( tmpStr ))
      {
	 panelStrs.add( tmpStr );
	 cbPanelStr.addItem( tmpStr );
      }
      // The dataset's panel string then replaces the field text and is inserted at the front of
      // the combo if new, so it is listed ahead of the full range.
      tmpStr = fDataset.getPanels().toString();
      if (tmpStr != null)
      {
         tfPanelStr.setText(tmpStr);
         if (!panelStrs.contains( tmpStr ))
         {
	    panelStrs.add( tmpStr );
	    cbPanelStr.insertItemAt( tmpStr, 0 );
         }
      }
   }

   /**
    * Resets the panel for when no dataset is loaded; the argument is not read.
    */
   public void clearDataset(CDataset d)
   {
      System.out.println("UIFilterPanel::clearDataset called");
      fDataset = null;
      dataSetLabel.setText("(no dataset loaded)");
      tfPanelStr.setText("");
      // Reuses the delete-all handler with a null event, which it does not read, to empty the
      // filter list and clear the template selection.
      fbpDeleteAll_ActionPerformed(null);
   }
}
