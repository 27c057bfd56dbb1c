/*
 * Exposes a float matrix as a table whose view rows and columns pass through index maps.
 * getValueAt returns the same shared mutable_float each time, so a caller must read its value
 * before the next call.
 */
package com.torranex.pinkogram;

public class	FloatPrimitiveTableModelWapper
	extends AbstractFloatPrimitiveTableModelWapper
{
	public FloatPrimitiveTableModelWapper( float[][] data, int[] row_map, int[] col_map )
	{
		super( data, row_map, col_map, row_map.length, col_map.length );
	}
	
	protected void initializeVars()
	{
	}

	public final Object getValueAt( int row, int column )
	{
		int r = rowInds[row];
		int c = colInds[column];
		mutable_float.value = data[r][c];
		return mutable_float;
	}
	
	public final boolean isTransposed(){ return false; }
	public final float[] getRow( int row )
	{
		int r = rowInds[row];
		return	data[r];
	}
}
