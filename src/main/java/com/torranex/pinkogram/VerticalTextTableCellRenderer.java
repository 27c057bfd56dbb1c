package com.torranex.pinkogram;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows text vertically by placing each character on its own HTML line. The orientation argument
 * is ignored.
 */
public class VerticalTextTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Creates a new VerticalTextTableCellRenderer instance.
	 *
	 * @param orientation HeaderOrientation
	 */
	public VerticalTextTableCellRenderer( HeaderOrientation orientation ) {
		setHorizontalAlignment( SwingConstants.CENTER );
	}//VerticalTextTableCellRenderer

	/**
	 * {@inheritDoc}
	 */
	public final void setValue( Object value ) {
		if ( value == null )
			setText( "" );
		else {
			String text = value.toString();
			setText( formatText( text ) );
			// Height is one font line per character plus 4; a 5-character value at 12 px per line
			// gives 64.
			Dimension dim = getPreferredSize();
			System.out.print( "before pref size=" + dim );
			// metrix is set only through setFont; if no font has been set yet this throws a
			// NullPointerException.
			dim.height = ( metrix.getHeight() * text.length() ) + 4;
			setPreferredSize( dim );
		}//else
		System.out.println( "Vert pref size=" + getPreferredSize() );

	}//setValue

	/**
	 * Puts every character of the text on its own line, as html.
	 */
	private final String formatText( String t ) {
		StringBuffer sb = new StringBuffer( "<html>" );
		String new_line = "<br>";
		//Html can't handle a newline character, so it has to be a "<br>"
		for ( int i = 0, end = t.length() - 1; i < end; ++i ) {
			sb.append( t.charAt( i ) );
			sb.append( new_line );
		}//for
		if ( t.length() > 0 )
			sb.append( t.charAt( t.length() - 1 ) );
		sb.append( "</html>" );
		return sb.toString();
	}//formatText

	/** store the metrics of the font */
	private FontMetrics metrix;

	public final void setFont( Font f ) {
		// Metrics are taken before super.setFont so setValue's height calculation matches the new
		// font.
		metrix = getFontMetrics( f );
		super.setFont( f );
	}//setFont
}//VerticalTextTableCellRenderer
