/*
 * Builds a GridBagConstraints in one constructor call, setting grid position, span, weights,
 * anchor, fill, insets and internal padding in place of separate field assignments.
 */
package com.torranex.genecluster;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GBCWrapper extends GridBagConstraints {
	public GBCWrapper(int aGridX, int aGridY, int aGridWidth, int aGridHeight, double aWeightX, double aWeightY,
	int aAnchor, int aFill, Insets aInset, int aIpadX, int aIpadY) {
		super();
		gridx 	= aGridX;
		gridy 	= aGridY;
		gridwidth	 = aGridWidth;
		gridheight	 = aGridHeight;
		weightx	 = aWeightX;
		weighty	 = aWeightY;
		anchor 	 = aAnchor;
		fill	 = aFill;
		insets	 = aInset;
		ipadx	 = aIpadX;
		ipady	 = aIpadY;
	}
}
