package com.torranex.genecluster;

import com.torranex.util.RunLater;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Static Swing helpers shared by every window: widget factories, fonts, placement and message boxes.
 */
public final class CMJAUI {

	/**
	 * Shared instances used across windows.
	 */
	public static final Font displayFont = new Font("Dialog", Font.BOLD, 12);
	public static final Font boldLabelFont = new Font("Dialog", Font.BOLD, 11);
	public static final Font labelFont = new Font("Dialog", Font.PLAIN, 11);
	public static final Font smallLabelFont = new Font("Dialog", Font.PLAIN, 10);

	private CMJAUI() {
	}

	/**
	 * A float table cell: shown with the preferred precision, sorted by value.
	 */
	public static class CFormattedFloat implements Serializable, Comparable {
		float fValue;

		public CFormattedFloat(float aValue) {
			fValue = aValue;
		}

		public int compareTo(Object o) {
			// Only compares against another CFormattedFloat. NaN sorts after every number.
			return Float.compare(fValue, ((CFormattedFloat)o).fValue);
		}

		public String toString() {
			return CMJAUtil.createFloat(fValue);
		}
	}

	public static JLabel createLabel(String aText) {
		return new JLabel(aText);
	}

	/**
	 * An empty tooltip means none.
	 */
	public static JLabel createLabel(String aText, String aToolTip) {
		JLabel l = new JLabel(aText);
		// No tooltip is set for null or "".
		if (aToolTip != null && aToolTip.length() > 0) l.setToolTipText(aToolTip);
		return l;
	}

	public static JLabel createLabel(String aText, int aHAlign) {
		return new JLabel(aText, aHAlign);
	}

	public static JLabel createLabel(String aText, Icon aIcon, int aHAlign) {
		return new JLabel(aText, aIcon, aHAlign);
	}

	/**
	 * A bullet that marks an entry in a list of options.
	 */
	public static JLabel createDotLabel() {
		return new JLabel("\u2022");
	}

	public static JButton createButton(String aText) {
		return new JButton(aText);
	}

	public static JButton createButton(String aText, String aToolTip) {
		JButton b = new JButton(aText);
		// A null tooltip leaves the button without one.
		b.setToolTipText(aToolTip);
		return b;
	}

	public static JTextField createInputText(String aText) {
		return new JTextField(aText);
	}

	public static JCheckBox createCheckBox(String aText) {
		return new JCheckBox(aText);
	}

	public static JCheckBox createCheckBox(String aText, String aToolTip) {
		JCheckBox cb = new JCheckBox(aText);
		cb.setToolTipText(aToolTip);
		return cb;
	}

	/**
	 * null gives an empty box; the model is mutable either way.
	 */
	public static JComboBox createComboBox(Object[] aItems) {
		return aItems == null ? new JComboBox() : new JComboBox(aItems);
	}

	/**
	 * Sets the preferred and minimum width, keeping their heights.
	 */
	public static void sizeWidth(JComponent aComp, int aWidth) {
		// Only the width changes; both heights are kept.
		Dimension d = aComp.getPreferredSize();
		aComp.setPreferredSize(new Dimension(aWidth, d.height));
		d = aComp.getMinimumSize();
		aComp.setMinimumSize(new Dimension(aWidth, d.height));
	}

	/**
	 * The location that centers a rectangle of this size on the screen.
	 */
	public static Point getCenter(Rectangle aBounds) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// For an 800x600 window on a 1920x1080 screen this gives (560, 240). A window larger than
		// the screen gets a negative value.
		return new Point((screen.width - aBounds.width) / 2, (screen.height - aBounds.height) / 2);
	}

	public static void centerWidget(Component aComp) {
		// Uses the current size, so call it after the window is sized.
		aComp.setLocation(getCenter(aComp.getBounds()));
	}

	public static void showError(Component aParent, String aMsg) {
		showMessage(aParent, aMsg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Component aParent, Throwable aThrowable) {
		showError(aParent, aThrowable.toString());
	}

	public static void showInfo(Component aParent, String aMsg) {
		showMessage(aParent, aMsg, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Callable from any thread: the box is shown on the event thread, or printed to stderr when
	 * there is no display.
	 */
	private static void showMessage(final Component aParent, final String aMsg, final String aTitle,
									final int aType) {
		// Checked first, since JOptionPane cannot open a dialog without a display.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(aTitle + ": " + aMsg);
		} else if (SwingUtilities.isEventDispatchThread()) {
			// Blocks until dismissed. Calls from other threads return at once.
			JOptionPane.showMessageDialog(aParent, aMsg, aTitle, aType);
		} else {
			SwingUtilities.invokeLater(new RunLater() {
				protected void runIt() {
					JOptionPane.showMessageDialog(aParent, aMsg, aTitle, aType);
				}
			});
		}
	}
}
