/*
 * Opens two.gct and the Filter window once for the whole class and keeps them in static fields, so
 * every test shares one panel and its settings. apply() chooses two.gct, empties the filter list,
 * lets the caller add filters, presses Apply Filters, and returns the newest dataset. One test
 * checks the variation preview counts and the default template. The other applies each remaining
 * filter type and checks values traced from two.gct's data.
 */
package com.torranex.genecluster;

import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Tools > Filter...: the filter window's preview, template and filters on two.gct. */
public class FilterPanelTest {
	static CDataset fTwo;
	static UIFilterPanel fPanel;

	@BeforeClass
	public static void open() throws Exception {
		fTwo = (CDataset)Jobs.open("two.gct").fObject;
		SwingUtilities.invokeAndWait(() -> UIGlobals.fUIMainFrame.fToolItems[0].doClick());
		fPanel = (UIFilterPanel)Jobs.find(((JFrame)UIGlobals.fUIMainFrame.fTools[0]).getContentPane(), UIFilterPanel.class);
	}

	@AfterClass
	public static void close() throws Exception {
		// Hides the shared window once every test in the class has run.
		SwingUtilities.invokeAndWait(() -> UIGlobals.fUIMainFrame.fTools[0].setVisible(false));
	}

	/** Chooses two.gct, empties the filter list, adds filters and presses Apply Filters; returns the new dataset. */
	static CDataset apply(final Runnable aAdd) throws Exception {
		final UIFilterPanel p = fPanel;
		SwingUtilities.invokeAndWait(() -> {
			p.cbDatasets.setSelectedItem(fTwo);
			// Runs on the event thread inside invokeAndWait, so the filters from the last apply
			// are gone before the caller adds new ones.
			clear();
			aAdd.run();
			assertTrue(p.applyButton.isEnabled());
			p.applyButton.doClick();
		});
		// Read right after invokeAndWait returns; assertNotSame confirms that a new dataset was
		// filed rather than two.gct itself.
		CDataset d = (CDataset)Jobs.last(CObjectManager.kDataset);
		assertNotSame(fTwo, d);
		return d;
	}

	/** Selects a filter in the list, which enables the list buttons, and presses XX. */
	static void clear() {
		// With an empty list there is no row to select, and XX is enabled only once a row is
		// selected.
		if (fPanel.fFilterParams.getSize() == 0) return;
		fPanel.fFilterList.setSelectedIndex(0);
		fPanel.fbpDeleteAll.doClick();
		assertEquals(0, fPanel.fFilterParams.getSize());
	}

	static float min(float[][] aData) {
		float m = Float.MAX_VALUE;
		for (float[] r : aData) m = Math.min(m, CVector.getMinValue(r));
		return m;
	}

	static float max(float[][] aData) {
		// Starts at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float, not
		// the lowest value.
		float m = -Float.MAX_VALUE;
		for (float[] r : aData) m = Math.max(m, CVector.getMaxValue(r));
		return m;
	}

	/** Compute previews the rows the variation filter keeps (exclude or BMS row); the default template clips, drops and normalizes. */
	@Test
	public void previewAndDefaultTemplate() throws Exception {
		final UIFilterPanel p = fPanel;
		final String[] counts = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			p.cbDatasets.setSelectedItem(fTwo);
			p.computeButton.doClick();	// fold 3, diff 100: the planted genes g0-g9
			counts[0] = p.lNewNum.getText();
			p.rbBmsFreq.doClick();
			p.tfBmsFreq.setText("6");	// the planted genes are high in 6 samples, not 7
			p.computeButton.doClick();
			counts[1] = p.lNewNum.getText();
			p.tfBmsFreq.setText("7");
			p.computeButton.doClick();
			counts[2] = p.lNewNum.getText();
			// Puts the shared panel back in exclude mode, which later tests rely on.
			p.rbExcludeHigh.doClick();
		});
		assertArrayEquals(new String[] {"10", "10", "0"}, counts);
		assertEquals("two.gct   (Rows: 30   Cols: 12)", p.dataSetLabel.getText());
		assertEquals(30, fTwo.getNumRows());

		assertTrue(p.cbFilterScheme.isShowing());	// the template choice is on the window
		SwingUtilities.invokeAndWait(() -> {
			p.tfMinVal.setText("20");
			p.tfMaxVal.setText("16000");
			p.tfNewFn.setText("untitled");
		});
		CDataset d = apply(() -> p.cbFilterScheme.setSelectedItem("Default Template"));
		// The template adds three filters, and the name prefix records them in order.
		assertEquals(3, p.fFilterParams.getSize());
		assertTrue(d.getName(), d.getName().startsWith("two_th_exc_rn"));
		assertEquals(10, d.getNumRows());
		assertEquals(12, d.getNumCols());
		// Only g0-g9 remain, in order, each with mean 0 and variance 1.
		for (int i = 0; i < 10; i++) {
			assertEquals("g" + i, d.getRowLabel(i));
			assertEquals(0, CVector.getMean(d.getRow(i)), 1e-4);
			assertEquals(1, CVector.getVar(d.getRow(i)), 1e-3);
		}
	}

	/** Each other filter type gives a new dataset with the known values. */
	@Test
	public void eachFilter() throws Exception {
		final UIFilterPanel p = fPanel;
		float[][] two = fTwo.getData();
		float twoMin = min(two);

		SwingUtilities.invokeAndWait(() -> {
			assertTrue(p.panelStrs.contains("0-11"));
			// "0-5,9" keeps seven of the twelve columns, so S9 lands at index 6.
			p.cbPanelStr.setSelectedItem("0-5,9");
		});
		CDataset d = apply(p.panelAddButton::doClick);
		assertEquals(7, d.getNumCols());
		assertEquals("S9", d.getColLabel(6));
		assertEquals(two[7][9], d.getData()[7][6], 0);

		SwingUtilities.invokeAndWait(() -> { p.tfMinVal.setText("100"); p.tfMaxVal.setText("700"); });
		d = apply(p.threshAddButton::doClick);
		// Values are clipped to 100..700; two[10][0] is unchanged, so it already lay in that
		// range.
		assertEquals(100, min(d.getData()), 0);
		assertEquals(700, max(d.getData()), 0);
		assertEquals(two[10][0], d.getData()[10][0], 0);

		// Transposing gives 12 rows and 30 columns; the value at [7][2] moves to [2][7].
		d = apply(p.transposeAddButton::doClick);
		assertEquals(12, d.getNumRows());
		assertEquals(30, d.getNumCols());
		assertEquals("S2", d.getRowLabel(2));
		assertEquals(two[7][2], d.getData()[2][7], 0);

		d = apply(p.sampleColumnsAddButton::doClick);
		// Only checks that each new column equals some column of two.gct; order and repeats are
		// not checked.
		for (int j = 0; j < 12; j++) {
			boolean found = false;
			for (int k = 0; k < 12; k++)
				found |= java.util.Arrays.equals(fTwo.getMatrix().getCol(k), d.getMatrix().getCol(j));
			assertTrue("column " + j + " is a column of two", found);
		}

		SwingUtilities.invokeAndWait(() -> p.tfGlobalOffset.setText("1"));
		d = apply(p.globalOffsetAddButton::doClick);
		// The smallest value becomes 1, so every value shifts by 1 - twoMin.
		assertEquals(1, min(d.getData()), 1e-4);
		assertEquals(two[3][3] + 1 - twoMin, d.getData()[3][3], 1e-3);

		SwingUtilities.invokeAndWait(() -> p.tfRowOffset.setText("5"));
		// An offset of 5 per row leaves each row's smallest value at 5.
		d = apply(p.rowOffsetAddButton::doClick);
		for (int i = 0; i < 30; i++)
			assertEquals(5, CVector.getMinValue(d.getRow(i)), 1e-3);

		// Each value is divided by the global minimum.
		d = apply(p.scaleMinAddButton::doClick);
		assertEquals(two[4][4] / twoMin, d.getData()[4][4], 1e-4);

		d = apply(p.logAddButton::doClick);
		assertEquals(Math.log10(two[5][6]), d.getData()[5][6], 1e-5);

		// A frequency of 6 keeps the ten planted rows, as the preview counted.
		SwingUtilities.invokeAndWait(() -> { p.rbBmsFreq.doClick(); p.tfBmsFreq.setText("6"); });
		d = apply(p.bBmsAdd::doClick);
		assertEquals(10, d.getNumRows());
		SwingUtilities.invokeAndWait(() -> p.rbExcludeHigh.doClick());
	}
}
