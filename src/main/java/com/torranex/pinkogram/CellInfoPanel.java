/*
 * Shows, in one label, the cell information a ColorTable reports under the mouse, but only while
 * this panel is visible. setColorTable registers the panel as its own component listener and adds
 * a mouse-motion listener to the table. A move updates the label only when showing is true and the
 * table returns non-null text, so otherwise the last text stays. While the panel is shown the
 * table's tooltips are switched off, and on hide they are set back to the state saved when it was
 * shown. setColorTable must be called before the panel is shown, because componentShown uses
 * table.
 */
package com.torranex.pinkogram;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.torranex.graphics.SafeMouseInputAdapter;

public class CellInfoPanel extends JPanel implements ComponentListener{
  public CellInfoPanel() {
    initComponents();

    jLabel.setForeground(Color.black);
    jLabel.setText("");
  }

  final void setColorTable(final ColorTable table){
    this.table = table;
    //This stops the tooltip text while this panel is shown
    addComponentListener( this );
    MouseMotionListener listener ;

    listener = new SafeMouseInputAdapter() {
      public void doMouseMoved(MouseEvent e){
        if( !showing )
          return; // only update the label while the panel is shown
        Point p = e.getPoint();
        String tip = table.getCellInfoAt(p);

        if (tip != null) {
          jLabel.setText(tip);
        }
      }
    };


    table.addMouseMotionListener(listener);
  }

  private void initComponents(){
    jLabel = new javax.swing.JLabel();

    jLabel.setText( "jLabel1" );
    add( jLabel );
  }

  public void componentShown(ComponentEvent e) {
    showing = true;
    // Saves the table's tooltip state so componentHidden can put it back.
    tool_tip_enabled= table.isToolTipTextEnabled();
    if( tool_tip_enabled )
      table.setToolTipTextEnabled( false );
    System.out.println( this.getClass()+" is shown" );
  }
  public void componentMoved(ComponentEvent e) {
  }
  public void componentResized(ComponentEvent e) {
  }
  public void componentHidden(ComponentEvent e) {
    showing = false;
    // If the panel is hidden without having been shown, the saved value is still its default true,
    // so tooltips get enabled.
    table.setToolTipTextEnabled( tool_tip_enabled );
    System.out.println( this.getClass()+" is hidden" );
  }


  javax.swing.JLabel jLabel;

  private boolean tool_tip_enabled = true;
  private ColorTable table;
  boolean showing;
}
