/*
 * Draws a blue, fixed-layout panel with grid lines every 10 pixels in grid_color. The lines are
 * painted after super.paint, so they sit over the background and border.
 */
package com.torranex.pinkogram;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class GridDemo extends JPanel {
	public GridDemo() {
		initComponents();
	}

	public final void setGridColor( Color color ) {
		// repaint only schedules a later paint, so that paint still sees the color assigned on the
		// next line.
		repaint();
		grid_color = color;
	}
	
	public final Color getGridColor() { return grid_color; }
	
	public void paint( Graphics g ) {
		super.paint( g );
		int how_often = 10;
		g.setColor( grid_color );
		int w = getWidth();
		int h = getHeight();
		// Lines start at 10, not 0, so none is drawn on the left or top edge.
		for( int x=10; x < w; x+=10 )
			g.drawLine( x, 0, x, h );
		
		for( int y=10; y < h; y+=10 )
			g.drawLine( 0, y, w, y );
	}
	
	private void initComponents() {
		//======== this ========
		setLayout( null );
		setBorder(	new EtchedBorder() );
		setBackground( Color.blue );
		setPreferredSize( new Dimension(100, 100) );
        setMinimumSize( new Dimension(50, 50) );
	}

	private Color grid_color = Color.black;
}
