package com.torranex.pinkogram;

/**
 * <p>Title: TransposedFloatPrimitiveTableModelWapper</p>
 * <p>Description: A class for transposing a table, operating on a float
 * primitive array.
 * </p>
 **/

public class TransposedFloatPrimitiveTableModelWapper extends AbstractFloatPrimitiveTableModelWapper {
	/** A temperarary row for storing stuff */
	private float[] tmp_row;

	/**
	 * Creates the model.
	 *
	 * @param array 2D array of float values
	 * @param row_group row group array
	 * @param col_group column group array
	 */
	public TransposedFloatPrimitiveTableModelWapper( float[][] array, int[] row_group,
	int[] col_group ) {
		// Row and column groups are passed in swapped order, so the base class sees col_group as
		// rows; a 3-row, 5-column group pair gives 5 rows and 3 columns.
		super( array, col_group, row_group, col_group.length, row_group.length );
	}//TransposedFloatPrimitiveTableModelWapper

	/**
	 * {@inheritDoc}
	 */
	protected void initializeVars() {
		// Sized from getColumnCount(), so this needs the base class counts to be set before it is
		// called.
		tmp_row = new float[ getColumnCount() ];
	}//initializeVars

	/**
	 * {@inheritDoc}
	 */
	public final Object getValueAt( int row, int col ) {
		// Returns one shared mutable holder; the value changes on the next call, so callers must
		// read it at once.
		mutable_float.value = getFloatAt( row, col );
		return mutable_float;
	}//getValueAt

	/**
	 * {@inheritDoc}
	 */
	protected final float getFloatAt( int row, int col ) {
		//swap row and cols
		int real_row = rowInds[ row ], real_col = colInds[ col ];

		// Indices are swapped into data, so view cell (r, c) reads data[colInds[c]][rowInds[r]].
		return data[ real_col ][ real_row ];
	}//getFloatAt

	/**
	 * {@inheritDoc}
	 */
	public final boolean isTransposed() {
		return true;
	}//isTransposed

	/**
	 * {@inheritDoc}
	 */
	public final float[] getRow( int row ) {
		int limit = getColumnCount();
		for ( int col = 0; col < limit; ++col ) {
			tmp_row[ col ] = getFloatAt( row, col );
		}//for
		// The same buffer is returned on every call and is overwritten by the next getRow.
		return tmp_row;
	}//getRow
}//TransposedFloatPrimitiveTableModelWapper
