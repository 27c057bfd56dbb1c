package com.torranex.pinkogram;

import java.util.List;

/**
 * <p>Title: VerticalModel</p>
 * <p>Description: 
 * Adapter for the vertical direction panel. Vertical panel's are
 * used for row header.</p>
 * 
 */

public class VerticalModel extends SideHeaderModel {
	/**
	 * Creates a new <code>VerticalModel</code> instance.
	 *
	 */
	public VerticalModel() {
		// Empty model; panels are added later with appendPanel.
		super();
	}//VerticalModel

	/**
	 * Creates a new <code>VerticalModel</code> instance.
	 *
	 * @param panel a list of values, passed to appendPanel().
	 */
	public VerticalModel( List panel ) {
		super();
		appendPanel( panel );
	}//VerticalModel

	/**
	 * {@inheritDoc}
	 */
	public final Object getValueAt( int rowIndex, int columnIndex ) {
		// Each panel is a column list, so a row index picks an entry inside that panel's list.
		return ( ( List )data.get( columnIndex ) ).get( rowIndex );
	}//public final Object getValueAt

	/**
	 * {@inheritDoc}
	 */
	final int getPanelDepth() {
		// In the vertical layout, a panel's depth is the number of table rows.
		return row_count;
	}//getPanelDepth

	/**
	 * {@inheritDoc}
	 */
	public final void firePanelInserted( int panel_index ) {
		// Column count follows the number of panels, and a structure change is fired so the JTable
		// rebuilds its columns.
		column_count = data.size();
		fireTableStructureChanged();
	}//firePanelInserted

	/**
	 * {@inheritDoc}
	 */
	final void setPanelDepth( int depth ) {
		row_count = depth;
	}//setPanelDepth

	/**
	 * {@inheritDoc}
	 */
	public final Class getColumnClass( int column_index ) {
		return getPanelClass( column_index );
	}//getColumnClass
}//class VerticalModel
