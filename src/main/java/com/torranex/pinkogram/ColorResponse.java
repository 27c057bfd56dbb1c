package com.torranex.pinkogram;

import com.torranex.util.AbstractKonstant;

/**
 * Typed constant for the spacing of the colour slots: LINEAR or LOG. Only the two instances below
 * exist.
 */
public class ColorResponse extends AbstractKonstant {
	/**
	 * Private, so LINEAR and LOG are the only instances and == is enough to compare them.
	 */
	private ColorResponse( String s, int key ) {
		super( s, key );
	}

	public static final ColorResponse LINEAR = new ColorResponse( "Linear", 0 );
	public static final ColorResponse LOG = new ColorResponse( "Log", 1 );
}
