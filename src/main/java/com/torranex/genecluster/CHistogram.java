/*
 * Holds an array of statistic values with a name and description, and builds a summary panel for
 * it: a two-column grid of labels (name, description, count, mean, variance) above a BarsPanel.
 * BarsPanel is an inner class that reads the outer fData each time it paints, so the bars follow
 * whatever array the histogram holds at that moment.
 */
package com.torranex.genecluster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A named distribution of statistics (from permutations or splits), shown as a binned histogram.
 */
public class CHistogram implements ISummaryPanel, Serializable {

	static final int kNumBins = 20;

	float[] fData;
	String fName = "Histogram";
	String fDesc = "";

	public CHistogram(float[] aData) {
		fData = aData;
	}

	public void setName(String aName) {
		fName = aName;
	}

	public String getName() {
		return fName;
	}

	public void setDesc(String aDesc) {
		fDesc = aDesc;
	}

	public int getNumData() {
		return fData.length;
	}

	public float[] getData() {
		return fData;
	}

	public String toString() {
		return fName;
	}

	public JPanel createSummaryPanel() {
		float mean = CVector.getMean(fData);
		float var = CVector.getVar(fData, mean);
		JPanel p = new JPanel(new GridBagLayout());
		String[] names = {"Name", "Statistic", "n", "Mean", "Variance"};
		String[] values = {fName, fDesc, Integer.toString(fData.length),
						   CMJAUtil.createFloat(mean), CMJAUtil.createFloat(var)};
		for (int i = 0; i < names.length; i++) {
			p.add(CMJAUI.createLabel(names[i]), new GBCWrapper(0, i, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 10), 0, 0));
			p.add(CMJAUI.createLabel(values[i]), new GBCWrapper(1, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		// The bars span both label columns and, with weights 1.0 and BOTH fill, take all the extra
		// space the panel gets.
		p.add(new BarsPanel(), new GBCWrapper(0, names.length, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		return p;
	}

	/**
	 * Draws the counts of kNumBins equal-width bins between the data's minimum and maximum.
	 */
	class BarsPanel extends JPanel {
		BarsPanel() {
			setPreferredSize(new Dimension(300, 150));
			setBorder(BorderFactory.createEtchedBorder());
			setBackground(Color.white);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			float min = CVector.getMinValue(fData), max = CVector.getMaxValue(fData);
			if (min > max) return; // no data, or nothing but NaNs
			int[] counts = new int[kNumBins];
			int maxCount = 0;
			for (int i = 0; i < fData.length; i++) {
				if (Float.isNaN(fData[i])) continue;
				// The bin is the value's position between min and max scaled to 20 bins; with min
				// 0 and max 10, a value of 5 gives (5/10)*20 = 10. When every value is equal, all
				// go to bin 0.
				int b = max == min ? 0 : (int)((fData[i] - min) / (max - min) * kNumBins);
				// The maximum itself maps to bin 20, one past the end, so it is clamped into the
				// last bin, 19.
				b = Math.min(b, kNumBins - 1);
				maxCount = Math.max(maxCount, ++counts[b]);
			}
			// A 5-pixel margin is left on every side.
			int w = getWidth() - 10, h = getHeight() - 10;
			g.setColor(Color.blue);
			for (int b = 0; b < kNumBins; b++) {
				// Heights are scaled so the fullest bin fills the whole height h.
				int barH = counts[b] * h / maxCount;
				// Each bar is drawn up from the bottom edge and is one pixel narrower than its
				// slot, leaving a gap. It is always at least one pixel wide.
				g.fillRect(5 + b * w / kNumBins, 5 + h - barH, Math.max(1, w / kNumBins - 1), barH);
			}
			g.setColor(Color.black);
			g.drawString(CMJAUtil.createFloat(min), 5, 15);
			String sMax = CMJAUtil.createFloat(max);
			// The max label is right-aligned to the drawing area's right edge using the font's
			// measured width.
			g.drawString(sMax, 5 + w - g.getFontMetrics().stringWidth(sMax), 15);
		}
	}
}
