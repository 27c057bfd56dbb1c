/*
 * Defines a typed constant with two instances, NORMAL (order 0) and TRANSPOSED (order 1), telling
 * whether a table is shown transposed.
 */
package com.torranex.pinkogram;

import com.torranex.util.AbstractKonstant;

public class TableOrientation extends AbstractKonstant {
	private TableOrientation( String s, int order ) {
		super( s, order );
	}//constructor

	/**
	 * Maps true to TRANSPOSED and false to NORMAL.
	 */
	public static final TableOrientation getTransposed( boolean trans ) {
		return trans ? TRANSPOSED : NORMAL;
	}

	public static final TableOrientation NORMAL = new TableOrientation( "Normal (not transposed)", 0 );
	public static final TableOrientation TRANSPOSED = new TableOrientation( "Transposed", 1 );
}//TableOrientation
