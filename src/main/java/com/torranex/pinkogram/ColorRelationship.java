package com.torranex.pinkogram;

import com.torranex.util.AbstractKonstant;

/**
 * Typed constant for how values map to colours: ABSOLUTE over one fixed range for the whole table,
 * RELATIVE over each row's own range. Only the two instances below exist.
 */
public class ColorRelationship extends AbstractKonstant {
	/**
	 * Private, so ABSOLUTE and RELATIVE are the only instances and == is enough to compare them.
	 */
	private ColorRelationship( String s, int key ) {
		super( s, key );
	}

	public static final ColorRelationship ABSOLUTE = new ColorRelationship( "Absolute", 0 );
	public static final ColorRelationship RELATIVE = new ColorRelationship( "Relative", 1 );
}
