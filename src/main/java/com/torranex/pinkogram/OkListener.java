package com.torranex.pinkogram;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * an actionListener for the colorChooser
 */
class OkListener implements ActionListener {
    /**
     * Set when OK is pressed in the chooser dialog; callers reset it to null first, so null means
     * no color was picked.
     */
    public Color currentColor;
    private final JColorChooser colorChooser; // the chooser that pops up ...
    private final GridSizePanel gridSizePanel;  // the parent object

    /** create a new OkListener for the given GridSizePanel **/
    OkListener (GridSizePanel gridSizePanel, JColorChooser colorChooser) {
	this.gridSizePanel = gridSizePanel;
	this.colorChooser = colorChooser;
    }

    /**
     * Wired as the dialog's OK action only, so a cancelled dialog never reaches this.
     */
    public void actionPerformed (ActionEvent e) {
	currentColor = colorChooser.getColor();
    }
}
