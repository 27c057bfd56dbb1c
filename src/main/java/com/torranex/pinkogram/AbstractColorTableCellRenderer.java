/*
 * Base renderer that draws each table cell as one shared colored icon sized to the cell, with
 * subclasses supplying setValue and reset. getTableCellRendererComponent stores the row and column
 * being drawn and resizes the icon to the cell rectangle. It then lets DefaultTableCellRenderer
 * set up the label, and that step calls setValue, so subclasses can read current_row and
 * current_column there.
 */
package com.torranex.pinkogram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class AbstractColorTableCellRenderer
    extends DefaultTableCellRenderer {

  public AbstractColorTableCellRenderer() {
    setHorizontalAlignment( CENTER );
  }

  /** Set the value with mutable float and the correct color.
   */
  public abstract void setValue(Object value);
  public abstract void reset();


  public final Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column){
    current_row = row;
    current_column = column;
    Rectangle rec = table.getCellRect(row, column, false);
    // A selected 80 by 20 cell gets a 76 by 16 icon; being centered, it leaves a 2 pixel margin
    // where the selection background shows.
    if( isSelected ){
      icon.width = rec.width-4;
      icon.height = rec.height-4;
    }else {
      icon.width = rec.width;
      icon.height = rec.height;
    }
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  }


  /**
   * One icon instance is reused for every cell, so its size and color reflect only the cell drawn
   * last.
   */
  final protected ColorIcon icon = new ColorIcon();

  protected int current_row;
  protected int current_column;


  public static class ColorIcon implements Icon{
    int height;
    int width;

    public Color color;

    ColorIcon(){   }

    public final int getIconHeight(){
      return height;
    }
    public final int getIconWidth(){
      return width;
    }

    /**
     * The fill covers the width and height set for the current cell.
     */
    public final void paintIcon(Component c, Graphics g, int x, int y){
      g.setColor( color );
      g.fillRect( x, y, width, height );
    }
  }
}
