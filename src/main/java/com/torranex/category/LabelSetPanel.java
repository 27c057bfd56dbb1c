/*
 * Presents a LabelSet as the model of a table, with Apply, Sort, Categorize and Cancel buttons and
 * a File and Edit menu bar offered through getMenu. Two listeners dispatch button and menu clicks
 * by event source to sort, categorizeColumn or showColDelDialog. Sorting and categorizing open
 * dialogs fed by getColumnInfos, and sorting reorders the model's row list in place before
 * announcing the change. Apply and Cancel do nothing here; owners attach behaviour through
 * addApplyListener and addCancelListener. setLabelSet must come before any table action, since
 * each one casts the model to LabelSet.
 */
package com.torranex.category;

import com.torranex.genecluster.CMJAUtil;
import com.torranex.graphics.AbstractActionListener;
import com.torranex.graphics.BaseTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class LabelSetPanel extends JPanel
{

	private JMenuBar menuBar;
	
	private JMenu fileMenu;

	private JMenuItem saveasMenuItem;

	private JMenuItem applyMenuItem;

	private JMenuItem closeMenuItem;

	private JMenu editMenu;

	private JMenuItem del_colMenuItem;

	private JScrollPane jScrollPane1;

	private JTable labelset_Table;

	private JButton apply_Button;

	private JButton sortButton;

	private JButton categorizeButton;

	private JButton cancelButton;

	private CategoryDialog cat_dialog;

	public LabelSetPanel(){
		super();
		initComponents();
		// Cells whose column class is DefaultColorLabelCell are drawn by ColorLabelCellRenderer;
		// the class is looked up once by name and cached in the static field.
		labelset_Table.setDefaultRenderer(
			defaultColorLabelCellClass!=null?defaultColorLabelCellClass:(defaultColorLabelCellClass=classForName("com.torranex.category.DefaultColorLabelCell")), 
			new ColorLabelCellRenderer()
		);
		ActionListener but_list = new AbstractActionListener(){
			protected final void doAction(
				ActionEvent ev
			){
				Object button = ev.getSource();
				if( button==sortButton){
					sort();					
				} else if( button==categorizeButton){
					categorizeColumn();
				} else{
					CMJAUtil.logWarning("Unknown event source\n" + ev);
				} // if

			} // doAction(.)
		};
		sortButton.addActionListener(but_list  );
		categorizeButton.addActionListener(but_list  );

		ActionListener menulistener = new AbstractActionListener(){
			protected final void doAction(
				ActionEvent e
			){
				Object menuitem = e.getSource();
				if( menuitem==saveasMenuItem){
					saveAs();
				} else if( menuitem == del_colMenuItem){
					showColDelDialog();
				} else{
					CMJAUtil.logWarning("Unknown event source from\n" + e);
				}//if
			} // doAction(.)
		};
		saveasMenuItem.addActionListener(menulistener  );
		del_colMenuItem.addActionListener(menulistener  );

	} // constr

	final JMenuBar getMenu(){
		return menuBar;
	} // getMenu()

	private void initComponents() {

		menuBar = new JMenuBar();
		fileMenu = new JMenu();
		saveasMenuItem = new JMenuItem();
		applyMenuItem = new JMenuItem();
		closeMenuItem = new JMenuItem();
		editMenu = new JMenu();
		del_colMenuItem = new JMenuItem();
		jScrollPane1 = new JScrollPane();
		labelset_Table = new BaseTable(false);
		apply_Button = new JButton();
		sortButton = new JButton();
		categorizeButton = new JButton();
		cancelButton = new JButton();

		fileMenu.setText("File");
		saveasMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.Event.CTRL_MASK));
		saveasMenuItem.setText("Save as...");
		fileMenu.add(saveasMenuItem);

		applyMenuItem.setText("Apply");
		fileMenu.add(applyMenuItem);

		closeMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_W, java.awt.Event.CTRL_MASK));
		closeMenuItem.setText("Close");
		fileMenu.add(closeMenuItem);

		menuBar.add(fileMenu);

		editMenu.setText("Edit");
		del_colMenuItem.setText("Delete Column...");
		editMenu.add(del_colMenuItem);

		menuBar.add(editMenu);

		setLayout(new GridBagLayout());

		jScrollPane1.setViewportView(labelset_Table);

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		// The table spans all four button columns below it and is the only component with weighty,
		// so it takes all extra height.
		gridBagConstraints1.gridwidth = 4 ;
		gridBagConstraints1.gridheight = GridBagConstraints.RELATIVE;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		add(jScrollPane1, gridBagConstraints1);

		apply_Button.setText("Apply");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.25;
		add(apply_Button, gridBagConstraints1);

		sortButton.setText("Sort Table...");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 0.25;
		add(sortButton, gridBagConstraints1);

		categorizeButton.setText("Categorize column...");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 0.25;
		add(categorizeButton, gridBagConstraints1);

		cancelButton.setText("Cancel");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.weightx = 0.25;
		add(cancelButton, gridBagConstraints1);

	}

	private void del_colMenuItemActionPerformed( ActionEvent evt ) {

	}

	private void saveAs(){
		throw new UnsupportedOperationException("\"Save as\" is unimplemented at this time");
	}

	private void showColDelDialog(){
		ColumnInfo[] infos = getColumnInfos();
		// With an options array the dialog offers a choice among the ColumnInfo objects, so the
		// result is one of them, or null when the user cancels or closes it.
		ColumnInfo column =(ColumnInfo)JOptionPane.showInputDialog(
			this, 
			"Delete: ", 
			"Delete Column", 
			JOptionPane.WARNING_MESSAGE, 
			null, 
			infos, 
			null
		);
		if( column!=null){
			// This removes the column from the table's column model only; the LabelSet still holds
			// its data.
			removeColumn(column.name  );
		} // if
	} // showColDelDialog()

	private void categorizeColumn(){
		// One CategoryDialog is created on first use and reused afterwards; its owner is the
		// top-level ancestor, which must be a JFrame for the cast to succeed.
		if( cat_dialog==null)	{
			JFrame frame = (JFrame)getTopLevelAncestor();
			cat_dialog = new CategoryDialog(frame, true);
		}
		LabelSet labelset = getLabelSet();
		cat_dialog.display(
			labelset,
			getColumnInfos()
		);
	} // categorizeColumn()

	private void sort(){
		JFrame frame = (JFrame)getTopLevelAncestor();
		LabelSet labset = (LabelSet)labelset_Table.getModel();
		SortColumnDialog sort_diag = new SortColumnDialog(
			getColumnInfos(),
			frame,
			true
		);
		// The dialog is modal, so show blocks until the user picks Sort or Cancel or closes the
		// window; getSortRules then yields null for a cancel.
		sort_diag.show();
		Comparator[] rules = sort_diag.getSortRules();
		if( rules!=null){
			sortColumns(rules  );
		} // if		
	} // sort(.)

	final LabelSet getLabelSet(){
		return (LabelSet)labelset_Table.getModel();
	}

	/**
	 * Listeners added here run for the Cancel button and for both the Apply and Close menu items,
	 * so a cancel handler also fires when Apply is chosen from the menu.
	 */
	void addCancelListener( ActionListener al  ){
		cancelButton.addActionListener(al  );
		applyMenuItem.addActionListener(al  );
		closeMenuItem.addActionListener(al  );
	} // addCancelListener(.)

	/**
	 * The Apply menu item is wired here as well as in addCancelListener, so choosing Apply from
	 * the menu reaches both kinds of listener.
	 */
	void addApplyListener(ActionListener  al){
		apply_Button.addActionListener(al  );
		applyMenuItem.addActionListener(al  );
	} // addApplyListener(.)

	final void removeColumn( String col_name ){
		TableColumn column = labelset_Table.getColumn(col_name);
		if( column!=null){
			labelset_Table.removeColumn(column  );	
		} else{
			throw new IllegalArgumentException(
					"The table contains no column named: " + col_name + "\nRemoving column failed"
			);
		} // if
	} // removeColumn(.)

	/**
	 * Uses the table's current column count, so columns deleted through showColDelDialog are left
	 * out and each ColumnInfo gets its position among the columns still shown.
	 */
	final ColumnInfo[] getColumnInfos(){
		int num_cols = labelset_Table.getColumnCount();
		ColumnInfo[] infos = new ColumnInfo[num_cols];
		LabelSet lab = getLabelSet();
		for( int i=0; i < num_cols; i++){
			infos[i] = new ColumnInfo(labelset_Table.getColumnName(i  ), i, lab);
		} // for i
		return infos;
	} // getColumnInfos()

	final void sortColumns( Comparator[] rules ){
		LabelSet labelset = (LabelSet)labelset_Table.getModel();
		// The list from getDataList is sorted in place, and the table learns of the new order only
		// through fireTableDataChanged below.
		List rows = labelset.getDataList();
		// apply the last rule first so the stable sort leaves the first rule dominant
		for( int i = rules.length-1; i >= 0; --i ){
			// Example: rules [byName, byScore] are applied as byScore first, then byName, so rows
			// with equal names keep their score order.
			Collections.sort(rows, rules[i] );
		} // for i
		labelset.fireTableDataChanged();
	} // sortColumns(.)

	public final void setLabelSet(LabelSet labset){
		labelset_Table.setModel(labset  );
	} // setLabelSet(.)

	static Class defaultColorLabelCellClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lookup can sit
	 * inside the constructor's expression without a throws clause.
	 */
	static Class classForName( String className ){
		try{
			return Class.forName(className  );
		} catch( ClassNotFoundException e ){
			throw new NoClassDefFoundError(e.getMessage()  );
		} // try
	} // classForName(.)

} // class LabelSetPanel
