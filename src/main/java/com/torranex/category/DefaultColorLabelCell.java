/*
 * Fixed label, colour and index for one category value; the colour may be null, while a null label
 * is rejected so toString can always delegate to it.
 */
package com.torranex.category;

import java.awt.Color;

public class DefaultColorLabelCell implements ColorLabelCell {
    public DefaultColorLabelCell(Object label, Color color, int index) {
        if (label == null)
            throw new NullPointerException("The label cannot be null.");
        this.label = label;
        this.color = color;
        this.index = index;
    }
    public final Object getLabel(SortRuleModel model) {return label;}
    public final Color getColor() {return color;}
    public final int getIndex() {return index;}
    public final String toString() {return label.toString();}
    private Object label;
    private Color color;
    private int index;
}
