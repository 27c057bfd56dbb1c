package com.torranex.pinkogram;

import com.torranex.category.DefaultColorLabelCell;
import com.torranex.genecluster.CMJAUI;
import com.torranex.genecluster.CMJAUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The colour scale of a heat map: one swatch per colour of a ColorConverter, each with the range
 * of values it stands for.
 */
public class ColorGridLegendPanel extends JPanel {

	public ColorGridLegendPanel() {
		super(new GridBagLayout());
		setBorder(new TitledBorder(null, "Color scale", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION));
	}

	/**
	 * Relative colouring scales every row on its own, so the scale is drawn over the nominal range
	 * min to max.
	 */
	final void setRelativeGrid(ColorConverter converter, float min, float max) {
		// Absolute colouring passes the converter's own range instead; see setAbsoluteGrid.
		setGrid(converter, min, max);
	}

	/** Absolute colouring uses the converter's fixed range */
	final void setAbsoluteGrid(ColorConverter converter) {
		setGrid(converter, converter.min_abs_value, converter.max_abs_value);
	}

	/**
	 * The slots are computed with the converter's current response (linear or log) without
	 * changing the converter. Colour i covers values from bounds[i] up to bounds[i+1].
	 */
	private void setGrid(ColorConverter converter, float min, float max) {
		final int num = converter.getColorCount();
		float[] bounds = new float[num + 1];
		float[] slots = new float[num];
		converter.calculateSlots(min, max, Float.NEGATIVE_INFINITY, slots);
		// With 3 colours, bounds is {min, slots[0], slots[1], slots[2]}: colour 0 spans min to
		// slots[0], colour 2 ends at slots[2].
		bounds[0] = min;
		System.arraycopy(slots, 0, bounds, 1, num);

		// Clears the old swatches first, so a second call replaces the scale instead of adding to
		// it.
		removeAll();
		Dimension dim = new Dimension(12, 12);
		GridBagConstraints color_gbc = new GridBagConstraints();
		color_gbc.weighty = color_gbc.weightx = 1.0;

		GridBagConstraints label_gbc = new GridBagConstraints();
		label_gbc.anchor = GridBagConstraints.WEST;
		// REMAINDER ends the grid row after the label, so each swatch and its range share one row.
		label_gbc.gridwidth = GridBagConstraints.REMAINDER;
		label_gbc.weighty = label_gbc.weightx = 1.0;

		for (int i = 0; i < num; i++) {
			String range = CMJAUtil.createFloat(bounds[i]) + " to " + CMJAUtil.createFloat(bounds[i + 1]);
			add(new HeaderLegend.ColorPanel(new DefaultColorLabelCell(range, converter.getColorAt(i), i), dim), color_gbc);
			JLabel label = CMJAUI.createLabel(range);
			// Uses this panel's font so every range label matches the panel.
			label.setFont(getFont());
			add(label, label_gbc);
		}
		revalidate();
		repaint();
	}
}
