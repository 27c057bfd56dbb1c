package com.torranex.graphics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * A label UI that paints the label turned 90 degrees clockwise, so its text reads down; the
 * preferred, minimum and maximum sizes come back with width and height swapped.
 */
public class VerticalLabelUI extends BasicLabelUI {
	public Dimension getPreferredSize(JComponent c) {
		return swap(super.getPreferredSize(c));
	}

	public Dimension getMinimumSize(JComponent c) {
		return swap(super.getMinimumSize(c));
	}

	public Dimension getMaximumSize(JComponent c) {
		return swap(super.getMaximumSize(c));
	}

	private static Dimension swap(Dimension d) {
		// A preferred size of 80x14 is reported as 14x80, giving the turned label a tall, narrow
		// slot.
		return new Dimension(d.height, d.width);
	}

	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel)c;
		String text = label.getText();
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		// Nothing to paint when there is neither an icon nor text.
		if (icon == null && text == null)
			return;

		FontMetrics fm = label.getFontMetrics(g.getFont());
		Insets insets = c.getInsets();
		int w = c.getWidth();
		int h = c.getHeight();
		// In the turned space x runs down the label and y runs from its right edge to its left.
		Rectangle viewR = new Rectangle(insets.top, insets.right,
				h - insets.top - insets.bottom, w - insets.left - insets.right);
		Rectangle iconR = new Rectangle();
		Rectangle textR = new Rectangle();
		// Lays out icon and text in the turned space and clips the text to viewR's width, which is
		// the label's height.
		String clipped = layoutCL(label, fm, text, icon, viewR, iconR, textR);

		// Works on a copy so the rotation does not stay on g; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		// Translate then rotate maps a turned point (x, y) to (w - y, x) on the component, so x
		// runs down and y leftward from the right edge.
		g2.translate(w, 0);
		g2.rotate(Math.PI / 2);
		if (icon != null)
			icon.paintIcon(c, g2, iconR.x, iconR.y);
		if (text != null) {
			// The text is drawn at its baseline, so the ascent is added to the top of textR.
			int textY = textR.y + fm.getAscent();
			if (label.isEnabled())
				paintEnabledText(label, g2, clipped, textR.x, textY);
			else
				paintDisabledText(label, g2, clipped, textR.x, textY);
		}
		g2.dispose();
	}
}
