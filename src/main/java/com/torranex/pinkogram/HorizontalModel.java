/*
 * Table model in which each panel is one row: data holds a List per panel, a cell is read from
 * that row's list by column index, and panel depth is kept as the column count.
 */
package com.torranex.pinkogram;

import java.util.List;

public class HorizontalModel extends SideHeaderModel {

      public HorizontalModel() {
      }


      public HorizontalModel(List panel) {
          appendPanel(panel);
      }


      public final Object getValueAt(int rowIndex, int columnIndex) {
          return ((List)data.get(rowIndex)).get(columnIndex);
      }


      final int getPanelDepth() {
          return column_count;
      }


      public final void firePanelInserted(int panel_index) {
          // Resync row_count from data before firing, so listeners see the enlarged row count when
          // they react.
          row_count = data.size();
          fireTableRowsInserted(panel_index, panel_index);
      }


      final void setPanelDepth(int depth) {
          column_count = depth;
      }

}
