/*
 * Contract for a table cell pairing a label with a display colour and an index.
 */
package com.torranex.category;

import java.awt.Color;

public interface ColorLabelCell {
    public Object getLabel(SortRuleModel model);
    
    public Color getColor();

    public int getIndex();

    public String toString();
}
