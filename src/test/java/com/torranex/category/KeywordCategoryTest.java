package com.torranex.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CVector;
import com.torranex.genecluster.Jobs;
import com.torranex.pinkogram.HeatMaps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The order template window's "Categorize column..." dialog: a new category column in which each
 * row whose chosen column contains a keyword (Keyword tab), or each row given a category by hand
 * (Manual tab), gets that category and colour.
 */
public class KeywordCategoryTest {
	LabelSetFrame fFrame;
	CategoryDialog fDialog;

	/** The template of two.gct's rows, as the viewer's "Sort by rows..." opens it. */
	@Before public void openTemplate() throws Exception {
		final CDataset ds = (CDataset)Jobs.open("two.gct").fObject;
		// invokeAndWait builds and shows the frame on the event thread and returns only when it is
		// done, so fFrame is set before each test runs.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			fFrame = new LabelSetFrame(new ActionListener() { public void actionPerformed(ActionEvent e) {} });
			// 30 matches the rows the tests loop over.
			fFrame.setDataset(ds, CVector.seq(30), 30, CVector.seq(12), 12, true, false);
			fFrame.setVisible(true);
		}});
	}

	@After public void closeTemplate() throws Exception {
		// Disposed on the event thread, like everything else done to the frame.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { fFrame.dispose(); }});
	}

	/**
	 * Matching ignores case and the first keyword that matches wins (g10..g19 contain "g1" before
	 * "g10"); a keyword without a category is its own category; rows that match nothing share a
	 * blank cell. Sorting by the new column's Index, then by label descending, orders the rows by
	 * keyword and puts the unmatched rows last.
	 */
	@Test public void matchingRowsGetTheirKeywordsCategory() throws Exception {
		final JTable words = openTab("Keyword", "kw");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Row 1 has no category, so "G2" becomes the category as typed. Row 2's "g10" never
			// matches, because "g1" is tried first.
			words.setValueAt("g1", 0, 0); words.setValueAt("ones", 0, 1); words.setValueAt(Color.green, 0, 2);
			words.setValueAt("G2", 1, 0); words.setValueAt(Color.orange, 1, 2);
			words.setValueAt("g10", 2, 0); words.setValueAt("ten", 2, 1);
		}});
		HeatMaps.click(button("keywordOkButton"));
		// The dialog closes only when the new column was accepted.
		assertFalse(fDialog.isVisible());

		LabelSet ls = fFrame.getLabelSet();
		assertEquals(3, ls.getColumnCount());
		assertEquals("kw", ls.getColumnName(2));
		for (int r = 0; r < 30; r++) {
			ColorLabelCell cell = (ColorLabelCell)ls.getValueAt(r, 2);
			String label = (String)ls.getValueAt(r, 0);
			// g1 and g10..g19 land here; g2 and g20..g29 match "G2" since case is ignored.
			if (label.startsWith("g1")) {
				assertEquals(label, "ones", cell.toString());
				assertEquals(Color.green, cell.getColor());
			} else if (label.startsWith("g2")) {
				assertEquals(label, "G2", cell.toString());
				assertEquals(Color.orange, cell.getColor());
			} else {
				// Unmatched rows have blank text and no colour.
				assertEquals(label, "", cell.toString());
				assertNull(cell.getColor());
			}
		}

		sortByNewColumn();
		// ones (index 0), then G2, then the unmatched rows; labels descend as strings inside each
		// group, so "g10" comes before "g1" and "g3" before "g0".
		assertEquals(Arrays.asList(new String[] {
			"g19", "g18", "g17", "g16", "g15", "g14", "g13", "g12", "g11", "g10", "g1",
			"g29", "g28", "g27", "g26", "g25", "g24", "g23", "g22", "g21", "g20", "g2",
			"g9", "g8", "g7", "g6", "g5", "g4", "g3", "g0"}), Arrays.asList(ls.getLabels()));
	}

	/** A blank column name, or one the template already has (in any case), is refused with a warning. */
	@Test public void newColumnNeedsAnUnusedName() throws Exception {
		// One keyword is given so that only the column name can be refused.
		final JTable words = openTab("Keyword", " ");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { words.setValueAt("g1", 0, 0); }});
		String[] names = {" ", "descriptions"};
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { header().setText(name); }});
			Jobs.press(button("keywordOkButton"));
			// The warning's window is closed before the next name is tried.
			final Component warning = Jobs.inDialog(JOptionPane.class);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { SwingUtilities.getWindowAncestor(warning).dispose(); }});
			// Still two columns: the refused name added nothing.
			assertEquals(2, fFrame.getLabelSet().getColumnCount());
		}
	}

	/**
	 * Manual tab: the rows given a category get it and its colour, the categories indexed in the
	 * order they first appear; sorting by the new column's Index brings the marked rows first.
	 */
	@Test public void markedRowsGetTheirManualCategory() throws Exception {
		final JTable marks = openTab("Manual", "mine");
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Row 20 is marked before row 5. "picked" still gets index 0 and "other" index 1.
			marks.setValueAt("picked", 20, 1); marks.setValueAt(Color.red, 20, 2);
			marks.setValueAt("picked", 5, 1); marks.setValueAt(Color.red, 5, 2);
			// Row 7 gets a category but no colour, so its cell's colour stays null.
			marks.setValueAt("other", 7, 1);
		}});
		HeatMaps.click(button("manualOkButton"));
		assertFalse(fDialog.isVisible());

		LabelSet ls = fFrame.getLabelSet();
		assertEquals("mine", ls.getColumnName(2));
		for (int r = 0; r < 30; r++) {
			ColorLabelCell cell = (ColorLabelCell)ls.getValueAt(r, 2);
			boolean picked = r == 5 || r == 20;
			assertEquals("row " + r, picked ? "picked" : r == 7 ? "other" : "", cell.toString());
			assertEquals("row " + r, picked ? Color.red : null, cell.getColor());
		}
		sortByNewColumn();
		// "picked" comes before "other". Within "picked", descending labels put "g5" ahead of
		// "g20" because '5' sorts after '2'.
		assertEquals(Arrays.asList(new String[] {"g5", "g20", "g7"}), Arrays.asList(ls.getLabels()).subList(0, 3));
	}

	/**
	 * Presses "Categorize column...", names the new column, opens the tab and picks the label
	 * column on it; returns the tab's table.
	 */
	JTable openTab(final String aTab, final String aName) throws Exception {
		Jobs.press(HeatMaps.button(fFrame.getContentPane(), "Categorize column..."));
		// Kept in fDialog for button() and header() in the test bodies.
		fDialog = (CategoryDialog)SwingUtilities.getWindowAncestor(Jobs.inDialog(KeywordPanel.class));
		// For "Keyword" the table is "keywordTable" and the combo "keywordMatchComboBox"; the OK
		// buttons use the same prefixes.
		final String prefix = aTab.toLowerCase();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JTabbedPane tabs = (JTabbedPane)Jobs.find(fDialog, JTabbedPane.class);
			tabs.setSelectedIndex(tabs.indexOfTab(aTab));
			header().setText(aName);
			((JComboBox)Jobs.named(fDialog, prefix + "MatchComboBox")).setSelectedIndex(1);
		}});
		return (JTable)Jobs.named(fDialog, prefix + "Table");
	}

	/** Sorts the template in its "Sort Table..." dialog by the new column's Index, then by label descending. */
	void sortByNewColumn() throws Exception {
		Jobs.press(HeatMaps.button(fFrame.getContentPane(), "Sort Table..."));
		final Container sort = SwingUtilities.getWindowAncestor(Jobs.inDialog(SortColumnPanel.class));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			List by = sortPanels(sort, new ArrayList());
			// each panel lists the "Column " prompt, then the label, description and new columns
			SortColumnPanel first = (SortColumnPanel)by.get(0);
			((JComboBox)Jobs.find(first, JComboBox.class)).setSelectedIndex(3);
			HeatMaps.button(first, "Index").doClick();
			// The second rule breaks ties within a category by label.
			SortColumnPanel then = (SortColumnPanel)by.get(1);
			((JComboBox)Jobs.find(then, JComboBox.class)).setSelectedIndex(1);
			HeatMaps.button(then, "Descending").doClick();
		}});
		HeatMaps.click(HeatMaps.button(sort, "Sort"));
		Jobs.edt();
	}

	JTextField header() {
		return (JTextField)Jobs.find(fDialog.getContentPane(), JTextField.class);
	}

	AbstractButton button(String aName) {
		return (AbstractButton)Jobs.named(fDialog, aName);
	}

	/** The sort dialog's rule panels, in order. */
	static List sortPanels(Container aRoot, List aList) {
		// Depth first in component order, so the rule panels come in the order shown. A
		// SortColumnPanel is not searched inside.
		Component[] cs = aRoot.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof SortColumnPanel) aList.add(cs[i]);
			else if (cs[i] instanceof Container) sortPanels((Container)cs[i], aList);
		}
		return aList;
	}
}
