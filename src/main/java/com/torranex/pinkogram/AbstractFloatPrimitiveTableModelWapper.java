package com.torranex.pinkogram;

import com.torranex.util.MutableFloat;

import javax.swing.table.AbstractTableModel;

/** Table model over a two dimensional float array. The row and column
 * index groups are kept alongside the data, and statistics are computed
 * for every row on construction.
 */
public abstract class AbstractFloatPrimitiveTableModelWapper extends AbstractTableModel {
  protected final float[][] data;

  protected final int[] rowInds;
  protected final int[] colInds;

  private final int row_count;
  private final int column_count;

  protected final MutableFloat mutable_float = new MutableFloat();

  private final PanelStats[] row_stats;

  protected AbstractFloatPrimitiveTableModelWapper( float[][] data, int[] rowInds, int[] colInds,
                                                    int row_count, int column_count ){
    this.data = data;
    this.rowInds = rowInds;
    this.colInds = colInds;
    this.row_count = row_count;
    this.column_count = column_count;
    // One PanelStats per row, sized from row_count rather than from data.length.
    row_stats = new PanelStats[ row_count ];

    // initializeVars must run before calcRowStats, which calls the abstract getRow. Subclass field
    // initializers have not run yet inside this constructor, so getRow may only rely on state set
    // up in initializeVars or on the fields here.
    initializeVars();

    calcRowStats();
  }

  protected abstract void initializeVars();


  public abstract Object getValueAt(int rowIndex,int columnIndex);
  /** Tells whether rows and columns of the data are swapped.
   * @return true if first index is column and 2nd is row
   */
  public abstract boolean isTransposed();

  public abstract float[] getRow( int row_num );

  public final int getRowCount(){ return row_count; }
  public final int getColumnCount(){ return column_count; }

  public final Class getColumnClass(int columnIndex){
    // Lazily cached class shared by all instances. Every column reports MutableFloat.
    return mutable_float_class==null ? mutable_float_class =
        classForName("com.torranex.util.MutableFloat") : mutable_float_class;
  }
  /**
   * No header text for any column.
   */
  public final String getColumnName(int c) { return null; }

  public final int[] getRowGroup() { return rowInds; }
  public final int[] getColumnGroup() { return colInds; }

  private final void calcRowStats(){
    for (int row = getRowCount() - 1; row >= 0; row--) {
      row_stats[ row ] = new PanelStats( getRow( row ) );
    }
  }

  public final PanelStats getRowStats( int row ){
    return row_stats[ row ];
  }


////////////////////////////////////////////////////////////////////////////////////////////////////////
// Helpers
////////////////////////////////////////////////////////////////////////////////////////////////////
  /** Loads a class by name, turning a missing class into a NoClassDefFoundError */
  static Class classForName(String class_name) {
    try {

      return Class.forName(class_name);
    }
    catch (ClassNotFoundException e) {

      // A missing class becomes an Error rather than a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /** Cached MutableFloat class returned as the column class */
  static Class mutable_float_class;

}
