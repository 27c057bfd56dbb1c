/*
 * Colors each MutableFloat cell relative to its own row, reloading the converter from the row's
 * stats only when the row changes. reset sets old_row to -1, so the next float reloads them.
 */
package com.torranex.pinkogram;

import com.torranex.util.MutableFloat;

public class	FloatToRelativeColorTableCellRenderer
	extends
		AbstractColorTableCellRenderer
{
	public FloatToRelativeColorTableCellRenderer(
		ColorConverter converter, ColorTable table )
	{
		this.converter = converter;
		this.table = table;
	}
	
	public final void setValue( Object value )
	{
		if( value instanceof MutableFloat )
		{
			if( old_row != current_row )
				converter.setParams( table.getRowStats( current_row ) );
			icon.color = converter.getColor( (MutableFloat)value );
			setIcon( icon );
		}
		else
			setIcon( null );
		
		// The row is recorded even for non-float values, so a later float in the same row skips
		// the reload.
		old_row = current_row;
	}
	
	public final void reset(){ old_row = -1; }
	
	private final ColorConverter converter;
	private final ColorTable table;

	private int old_row = -1;
}
