/*
 * Shows a Color cell value as a colored icon; any other value shows no icon.
 */
package com.torranex.pinkogram;

import java.awt.Color;

public class ColorTableCellRenderer extends AbstractColorTableCellRenderer {
    
    public void reset() {}
    
    public final void setValue(final Object value) {
        if (value instanceof Color) {
            icon.color = (Color)value;
            setIcon(icon);
        }
        else {
            // Clears an icon set for an earlier Color value, including when the value is null.
            setIcon(null);
        }
    }
}
