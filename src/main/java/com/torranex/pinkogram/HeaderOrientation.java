package com.torranex.pinkogram;

import com.torranex.util.AbstractKonstant;

/** a fake enum representing which way this object should
    extend, from its box ('square') it is contained it.
    <dl>
    <dt>NORTH</dt>  <dd>an object stacked atop the original one, on top of the square</dd>
    <dt>SOUTH</dt> <dd>an object stacked below the original one, beneath the base of the square</dd>
    <dt>EAST</dt> <dd>an object extending to the right of the original, off the right of the square</dd>
    <dt>WEST</dt> <dd>an object extending to the left of the original, off the left of the square</dd>
    </dl>
**/
public class HeaderOrientation extends AbstractKonstant {
    /**
     * Private so that the four constants below are the only instances.
     */
    private HeaderOrientation (Object label, int key) {
	super(label, key);
    }
    /**
     * These keys are passed to the constants as their int values and can be used in switch
     * statements.
     */
    public static final int NORTH_KEY = 0;
    public static final int SOUTH_KEY = 1;
    public static final int EAST_KEY = 2;
    public static final int WEST_KEY = 3;

    public static final HeaderOrientation NORTH = new HeaderOrientation ("NORTH", NORTH_KEY);
    public static final HeaderOrientation SOUTH = new HeaderOrientation ("SOUTH", SOUTH_KEY);
    public static final HeaderOrientation EAST = new HeaderOrientation ("EAST", EAST_KEY);
    public static final HeaderOrientation WEST = new HeaderOrientation ("WEST", WEST_KEY);
}
