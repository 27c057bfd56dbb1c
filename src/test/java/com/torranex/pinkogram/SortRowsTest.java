package com.torranex.pinkogram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.torranex.category.LabelSetFrame;
import com.torranex.category.SortColumnPanel;
import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.CObjectManager;
import com.torranex.genecluster.Jobs;
import com.torranex.util.MutableFloat;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The viewer's "Sort Columns and Rows" tab: "Sort by rows..." opens the order template window
 * (LabelSetFrame), whose "Sort Table..." dialog orders the template and whose Apply reorders the
 * heat map; "Keep this new Dataset" adds the sorted view to the object manager.
 */
public class SortRowsTest {
	/**
	 * Sorting alphabetically by the label column puts g10..g19 after g1, so the file's order
	 * changes; each row keeps its values and its label in the row header. The kept dataset is a
	 * copy in that order under the name typed.
	 */
	@Test public void sortRowsByLabelsAndKeepTheSortedView() throws Exception {
		CDataset ds = (CDataset)Jobs.open("two.gct").fObject;
		// Cloned, since Arrays.sort sorts in place and would reorder the dataset's own labels.
		String[] sorted = ds.getRowLabels().clone();
		Arrays.sort(sorted);
		// The file's order must not already be sorted, or the sort would prove nothing.
		assertFalse(Arrays.equals(sorted, ds.getRowLabels()));

		BpogPanel p = HeatMaps.show(ds, ColorRelationship.RELATIVE);
		ColorTable t = HeatMaps.table(p);
		SortChoicePanel sort = (SortChoicePanel)HeatMaps.tab(p, SortChoicePanel.class);
		HeatMaps.click(HeatMaps.button(sort, "Sort by rows..."));
		LabelSetFrame template = (LabelSetFrame)Jobs.window(LabelSetFrame.class);

		Jobs.press(HeatMaps.button(template.getContentPane(), "Sort Table..."));
		final SortColumnPanel first = (SortColumnPanel)Jobs.inDialog(SortColumnPanel.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// item 0 is the "Column " prompt, item 1 the label column; Alphabetical is the default rule
			((JComboBox)Jobs.find(first, JComboBox.class)).setSelectedIndex(1);
		}});
		// The Sort button is in the dialog window that holds the panel.
		HeatMaps.click(HeatMaps.button(SwingUtilities.getWindowAncestor(first), "Sort"));
		Jobs.edt();
		HeatMaps.click(HeatMaps.button(template.getContentPane(), "Apply"));

		CDataset shown = t.getDataset();
		assertArrayEquals(sorted, shown.getRowLabels());
		// The row header must follow the new order too.
		assertEquals(Arrays.asList(sorted), t.getRowHeader().getLabels());
		// Each shown row must hold the values of the original row with the same label.
		List labels = Arrays.asList(ds.getRowLabels());
		for (int r = 0; r < 30; r++)
			for (int k = 0; k < 12; k++)
				assertEquals(ds.getRow(labels.indexOf(sorted[r]))[k], ((MutableFloat)t.getValueAt(r, k)).value, 0f);

		Container keep = (Container)Jobs.find(sort, CreateDatasetPanel.class);
		final JTextField name = (JTextField)Jobs.find(keep, JTextField.class);
		// Typed on the event thread, as the field is a Swing component.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { name.setText("two sorted"); }});
		HeatMaps.click(HeatMaps.button(keep, "Create New Dataset"));
		CDataset kept = (CDataset)Jobs.last(CObjectManager.kDataset);
		assertEquals("two sorted", kept.getName());
		// The kept dataset is a new object, not the view shown.
		assertNotSame(shown, kept);
		assertArrayEquals(sorted, kept.getRowLabels());
		assertArrayEquals(shown.getRow(29), kept.getRow(29), 0f);

		template.dispose();
		HeatMaps.close(p);
	}

	/** Closing the "Sort Table..." dialog by its title bar sorts nothing, as Cancel does. */
	@Test public void closingTheSortDialogLeavesTheOrder() throws Exception {
		CDataset ds = (CDataset)Jobs.open("two.gct").fObject;
		BpogPanel p = HeatMaps.show(ds, ColorRelationship.RELATIVE);
		SortChoicePanel sort = (SortChoicePanel)HeatMaps.tab(p, SortChoicePanel.class);
		HeatMaps.click(HeatMaps.button(sort, "Sort by rows..."));
		LabelSetFrame template = (LabelSetFrame)Jobs.window(LabelSetFrame.class);

		Jobs.press(HeatMaps.button(template.getContentPane(), "Sort Table..."));
		final SortColumnPanel first = (SortColumnPanel)Jobs.inDialog(SortColumnPanel.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((JComboBox)Jobs.find(first, JComboBox.class)).setSelectedIndex(1);
			Window dialog = SwingUtilities.getWindowAncestor(first);
			// A WINDOW_CLOSING event is what the title bar's close button sends.
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		}});
		Jobs.edt();
		HeatMaps.click(HeatMaps.button(template.getContentPane(), "Apply"));

		// The table keeps the file's order.
		assertArrayEquals(ds.getRowLabels(), HeatMaps.table(p).getDataset().getRowLabels());
		template.dispose();
		HeatMaps.close(p);
	}
}
