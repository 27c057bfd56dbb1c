package com.torranex.pinkogram;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.Jobs;
import com.torranex.genecluster.UIGlobals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Test support for the heat-map viewer: opening it, reaching its tabs, buttons and windows, and
 * reading the colour a cell is drawn in.
 */
public class HeatMaps {
	/** Opens the dataset's viewer as UIGlobals.showDataset does for the dataset summary. */
	public static BpogPanel show(final CDataset aDs, final ColorRelationship aRel) throws Exception {
		final JFrame[] f = {null};
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { f[0] = UIGlobals.showDataset(aDs, aRel); }});
		return (BpogPanel)f[0].getContentPane().getComponent(0);
	}

	public static ColorTable table(BpogPanel aPanel) {
		return (ColorTable)Jobs.find(aPanel, ColorTable.class);
	}

	/** Selects the viewer's tab that is a component of that class, as a user's click does. */
	public static Component tab(BpogPanel aPanel, Class aClass) throws Exception {
		final JTabbedPane tabs = (JTabbedPane)Jobs.find(aPanel, JTabbedPane.class);
		final Component c = Jobs.find(tabs, aClass);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { tabs.setSelectedComponent(c); }});
		return c;
	}

	/** The first button in the container with that text. */
	public static AbstractButton button(Container aRoot, String aText) {
		Component[] cs = aRoot.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof AbstractButton && aText.equals(((AbstractButton)cs[i]).getText())) return (AbstractButton)cs[i];
			if (cs[i] instanceof Container) {
				AbstractButton b = button((Container)cs[i], aText);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Clicks the button on the event thread and waits for its action to end. */
	public static void click(final AbstractButton aButton) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { aButton.doClick(); }});
	}

	/** The showing window of that class, waiting for it to appear. */
	public static Window window(final Class aClass) throws Exception {
		final Window[] found = {null};
		Jobs.waitFor(new Callable() { public Object call() {
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++)
				if (aClass.isInstance(ws[i]) && ws[i].isShowing()) found[0] = ws[i];
			return Boolean.valueOf(found[0] != null);
		}});
		return found[0];
	}

	/** The colour the table draws each cell in: its renderer's icon colour, read on the event thread. */
	public static Color[][] colours(final ColorTable aTable) throws Exception {
		final Color[][] c = new Color[aTable.getRowCount()][aTable.getColumnCount()];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for (int r = 0; r < c.length; r++)
				for (int k = 0; k < c[r].length; k++) {
					JLabel l = (JLabel)aTable.prepareRenderer(aTable.getCellRenderer(r, k), r, k);
					c[r][k] = ((AbstractColorTableCellRenderer.ColorIcon)l.getIcon()).color;
				}
		}});
		return c;
	}

	/** Closes the viewer's window. */
	public static void close(final BpogPanel aPanel) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { SwingUtilities.getWindowAncestor(aPanel).dispose(); }});
	}
}
