package com.torranex.pinkogram;

import com.torranex.util.MutableFloat;

/**
 * Paints a MutableFloat cell as a color icon using one shared converter, reset to its absolute min
 * and max with NEGATIVE_INFINITY as the third parameter. Any other value clears the icon.
 */
public class	FloatToColorTableCellRenderer
	extends
		AbstractColorTableCellRenderer
{
	public FloatToColorTableCellRenderer( ColorConverter converter )
	{
		this.converter = converter;
		reset();
	}
	
	public final void reset()
	{
		converter.setParams(
			converter.min_abs_value, converter.max_abs_value,
			Float.NEGATIVE_INFINITY
		);
	}
	
	public final void setValue( Object value )
	{
		if( value instanceof MutableFloat )
		{
			icon.color = converter.getColor( (MutableFloat)value );
			setIcon( icon );
		}
		else
			setIcon( null );
	}
	
	private final ColorConverter converter;
}
