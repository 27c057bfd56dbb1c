/*
 * Builds one sort-key row of a sorting dialog: a combo box of column entries, an
 * ascending/descending choice and a SortRulesPanel of rule buttons. Picking a combo entry enables
 * only the rules its ColumnInfo allows. getRule later turns the selected entry, rule and direction
 * into a comparator.
 */
package com.torranex.category;

import com.torranex.graphics.AbstractActionListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SortColumnPanel extends JPanel{
    /**
     * Adds no components, so every component field stays null.
     */
    public SortColumnPanel(){}
    
    public SortColumnPanel(List column_names){
    	// Must run first, because the loop and the listener below use the components it creates.
    	initComponents();
    	
    	// Entries are added in list order, so combo index k holds the k-th element of
    	// column_names.
    	for(Iterator i = column_names.iterator(); i.hasNext();){
    	    Object column_name = i.next();
    	    columnComboBox.addItem ( column_name ); 
    	}    	
        
        // Grouping makes the two directions mutually exclusive; ascending starts selected from
        // initComponents.
        ButtonGroup group = new ButtonGroup();
    	group.add( ascendRadioButton );    	    	
    	group.add( descendRadioButton );           
    	
        ActionListener combo_listener = new AbstractActionListener(){
            protected final void doAction (ActionEvent e){
                Object obj = columnComboBox.getSelectedItem();
                // Entries that are not a ColumnInfo pass null, which disables every rule button
                // and selects the first one.
                if (obj instanceof ColumnInfo){
                    ColumnInfo info = (ColumnInfo) obj;
                    sortRulesPanel.enableRules(info.getWhichModelsOK());
                } 
                else
                    sortRulesPanel.enableRules(null);                	                                    
            }};
            
        columnComboBox.addActionListener(combo_listener);                                       
    }

    //<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents(){
        columnComboBox = new JComboBox();
        ascendRadioButton = new JRadioButton();
        descendRadioButton = new JRadioButton();
        sortRulesPanel = new SortRulesPanel();
        GridBagConstraints gridBagConstraints1;

        // The combo sits in column 0 spanning two rows, the two direction buttons stack in column
        // 1, and the rules panel takes the rest of the row and absorbs extra space.
        setLayout(new GridBagLayout());

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.weightx = 1.0;
        add(columnComboBox, gridBagConstraints1);

        ascendRadioButton.setSelected(true);
        ascendRadioButton.setText("Ascending");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 0.5;
        add(ascendRadioButton, gridBagConstraints1);

        descendRadioButton.setText("Descending");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 0.5;
        add(descendRadioButton, gridBagConstraints1);

        sortRulesPanel.setPreferredSize(new Dimension(178, 73));
        sortRulesPanel.setMinimumSize(new Dimension(178, 73));
        sortRulesPanel.setFont(new Font("Dialog", Font.PLAIN, 11));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(sortRulesPanel, gridBagConstraints1);
    }
    //</editor-fold>
    
    //Variable declarations
    //<editor-fold defaultstate="collapsed" desc=" Generated Variables ">
    private JComboBox columnComboBox;
    private JRadioButton ascendRadioButton;
    private JRadioButton descendRadioButton;
    private SortRulesPanel sortRulesPanel;
    //</editor-fold>
    
    //returns null if a column has not been selected (if New/Select
    //is showing.)
    final Comparator getRule(){                
        // Index 0 counts as no column chosen, so the first combo entry never yields a comparator
        // and the caller gets null.
        if (columnComboBox.getSelectedIndex() == 0) 
            return null;

        // The cast expects every entry past index 0 to be a ColumnInfo; its index is passed on as
        // the column position for the comparator.
        ColumnInfo info = (ColumnInfo)columnComboBox.getSelectedItem();
		ListListComparator cmprtr = sortRulesPanel.getComparator(info.index);
        
        // Descending returns the reverse of the same comparator, so both directions sort by the
        // same rule and column.
        if ( descendRadioButton.isSelected() )
            return	cmprtr.getReverseComparator();	              
        
        return cmprtr;
    }    
}
