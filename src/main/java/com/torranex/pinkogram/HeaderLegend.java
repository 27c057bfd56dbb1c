package com.torranex.pinkogram;

import com.torranex.category.ColorLabelCell;
import com.torranex.genecluster.CMJAUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Displays a legend used by the pinkogram's color bars.
*/
public class HeaderLegend extends javax.swing.JPanel {

    /** Creates new form HeaderLegend */
    public HeaderLegend() {
	setBackground (Color.white);
        initComponents ();
	// Set again after initComponents so the white background stays in effect after the form is
	// built.
	setBackground (Color.white);
    }

    public HeaderLegend (String title) {
	this();
	((TitledBorder)getBorder()).setTitle(title);

	// set up defaults for the gridbagconstraints
	gbc.weighty = gbc.weightx = 1.0;
	// Every legend group added by addPanel takes a full row, stacking the groups vertically and
	// stretching them across.
	gbc.gridwidth = gbc.REMAINDER;
	gbc.fill = gbc.HORIZONTAL;
    }


    /** used for putting a graphical display of the colors of the legend **/
    static class ColorPanel extends JPanel {
	ColorPanel (ColorLabelCell colorlabel, Dimension dim) {
	    setBorder (new EtchedBorder());
	    setBackground (colorlabel.getColor());
	    setForeground (Color.black);
	    setPreferredSize (dim);
	    setMinimumSize (dim);
	    setMaximumSize (dim);
	    // The fixed size is set as preferred, minimum and maximum so the layout keeps every swatch
	    // the same square.
	    setSize (dim);
	}
    }


    /** A little panel holding all colors for a related group of pinkograms **/
    public final void addPanel (ColorLabelCell[] colorlabels, String title) {

	// a little panel for all the labels and their colors:
	Dimension dim = new Dimension(12,12);
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBackground (Color.white);
	panel.setBorder (new TitledBorder(null, title,
					  TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));

	// the constrains for the little panel:
	GridBagConstraints color_gbc;
	color_gbc = new GridBagConstraints();
	color_gbc.weighty = color_gbc.weightx = 1.0;

	GridBagConstraints label_gbc;
	label_gbc= new GridBagConstraints();
	label_gbc.anchor = label_gbc.WEST;
	label_gbc.gridwidth = label_gbc.REMAINDER;
	label_gbc.weighty = label_gbc.weightx = 1.0;

	// go through and add a swathe of color
	int limit = colorlabels.length;
	for (int idx=0; idx<limit; idx++) {
	    // the color block:
	    panel.add (new ColorPanel (colorlabels[idx], dim), color_gbc);
	    // the label
	    JLabel tmp_lab = CMJAUI.createLabel(colorlabels[idx].toString());
	    tmp_lab.setBackground (Color.white);
	    panel.add (tmp_lab, label_gbc);
	}

	add (panel, gbc);
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents () {//GEN-BEGIN:initComponents
        setLayout (new java.awt.GridBagLayout());

        setBorder (new javax.swing.border.TitledBorder(null, "", javax.swing.border.TitledBorder.LEFT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
    }//GEN-END:initComponents



    /**
     * Shared by all addPanel calls; only the titled constructor fills in its defaults, so the
     * plain constructor adds with default constraints.
     */
    private GridBagConstraints gbc = new GridBagConstraints();

}
