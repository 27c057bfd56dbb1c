/*
 * Renders ColorLabelCell values as their text in their own colour, and any other value as blank.
 */
package com.torranex.category;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class ColorLabelCellRenderer extends DefaultTableCellRenderer {
    public final void setValue(Object value) {
        if (value instanceof ColorLabelCell) {
	    ColorLabelCell clc = (ColorLabelCell)value;
            Color color = clc.getColor();
	    super.setForeground(color != null ? color : default_forgroundcolor);
	    setText(clc.toString());
	} else setText(EMPTY_STRING);
    }

    /**
     * Records the fallback colour instead of applying it; setValue applies either the cell's
     * colour or this fallback.
     */
    public void setForeground(Color color) {
	default_forgroundcolor = color;
    }

    private Color default_forgroundcolor = Color.black;
    private static final String EMPTY_STRING = "";
}
