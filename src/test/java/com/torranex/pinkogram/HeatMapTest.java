package com.torranex.pinkogram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torranex.genecluster.CDataset;
import com.torranex.genecluster.Jobs;
import com.torranex.genecluster.UIGlobals;
import com.torranex.util.MutableFloat;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The dataset summary's "Display Data" buttons: UIGlobals.showDataset's viewer draws every value in
 * the colour its ColorConverter gives that value; and its "Correlation..." button.
 */
public class HeatMapTest {
	/**
	 * Scaled globally, a value's colour comes from the converter's fixed range; scaled by row, from
	 * its row's minimum, mean and maximum, so each row's lowest value takes the first colour and its
	 * highest the last.
	 */
	@Test public void everyCellHasTheColourOfItsValue() throws Exception {
		CDataset ds = (CDataset)Jobs.open("two.gct").fObject;

		BpogPanel abs = display(ds.getName(), "Display Data (color scaled globally) ...");
		ColorTable t = HeatMaps.table(abs);
		assertEquals(30, t.getRowCount());
		assertEquals(12, t.getColumnCount());
		Color[][] drawn = HeatMaps.colours(t);
		// A copy, so setting its parameters leaves the table's own converter unchanged.
		ColorConverter c = copy(t.getColorConverter());
		c.setParams(c.min_abs_value, c.max_abs_value, Float.NEGATIVE_INFINITY);
		for (int r = 0; r < 30; r++)
			for (int k = 0; k < 12; k++)
				assertEquals("cell " + r + "," + k, colour(c, ds.getRow(r)[k]), drawn[r][k]);
		HeatMaps.close(abs);

		BpogPanel rel = display(ds.getName(), "Display Data (color scaled by row) ...");
		t = HeatMaps.table(rel);
		drawn = HeatMaps.colours(t);
		c = copy(t.getColorConverter());
		for (int r = 0; r < 30; r++) {
			float[] row = ds.getRow(r);
			// Each row's minimum, mean and maximum set the range for that row alone.
			c.setParams(new PanelStats(row));
			int lo = 0, hi = 0;
			for (int k = 0; k < 12; k++) {
				assertEquals("cell " + r + "," + k, colour(c, row[k]), drawn[r][k]);
				// Strict comparisons keep the first index of a tied minimum or maximum.
				if (row[k] < row[lo]) lo = k;
				if (row[k] > row[hi]) hi = k;
			}
			assertEquals(c.getColorAt(0), drawn[r][lo]);
			assertEquals(c.getColorAt(c.getColorCount() - 1), drawn[r][hi]);
		}
		HeatMaps.close(rel);
	}

	/** "Correlation..." shows the cosine similarity of each pair of rows, named after the dataset; a row of zeros has none. */
	@Test public void correlationOfTheRows() throws Exception {
		File f = File.createTempFile("zero", ".gct");
		f.deleteOnExit();
		// 3 rows by 4 columns; g1 is all zeros.
		Files.write(f.toPath(), ("#1.2\n3\t4\nName\tDescription\ta\tb\tc\td\n"
			+ "g0\td\t1\t2\t3\t4\ng1\td\t0\t0\t0\t0\ng2\td\t4\t3\t2\t1\n").getBytes());
		CDataset ds = (CDataset)Jobs.open(f).fObject;
		BpogPanel p = display(ds.getName() + "_correlation", "Correlation...");
		CDataset cor = HeatMaps.table(p).getDataset();
		// The correlation table's columns are named after the rows.
		assertArrayEquals(new String[] {"g0", "g1", "g2"}, cor.getColLabels());
		// cos(g0,g2) = (4+6+6+4) / (sqrt 30 * sqrt 30) = 20/30; against the zero row it is 0/0,
		// NaN.
		assertArrayEquals(new float[] {1, Float.NaN, 20f / 30}, cor.getRow(0), 1e-6f);
		assertArrayEquals(new float[] {20f / 30, Float.NaN, 1}, cor.getRow(2), 1e-6f);
		// The zero row is still expected to give 1 against itself.
		assertEquals(1, cor.getRow(1)[1], 0);
		HeatMaps.close(p);
	}

	/** Presses the button of the dataset's summary in the main window and returns the viewer it opens of the named dataset. */
	static BpogPanel display(final String aName, String aButton) throws Exception {
		HeatMaps.click(HeatMaps.button(UIGlobals.fUIMainFrame.getContentPane(), aButton));
		final BpogPanel[] p = {null};
		Jobs.waitFor(new Callable() { public Object call() {
			Window[] ws = Window.getWindows();
			for (int i = 0; i < ws.length; i++)
				if (ws[i].isShowing() && ws[i] instanceof JFrame && ((JFrame)ws[i]).getContentPane().getComponentCount() > 0
					&& ((JFrame)ws[i]).getContentPane().getComponent(0) instanceof BpogPanel) {
					BpogPanel b = (BpogPanel)((JFrame)ws[i]).getContentPane().getComponent(0);
					if (aName.equals(HeatMaps.table(b).getDataset().getName())) p[0] = b;
				}
			return Boolean.valueOf(p[0] != null);
		}});
		// The window is titled after the dataset.
		assertEquals(aName, ((JFrame)SwingUtilities.getWindowAncestor(p[0])).getTitle());
		return p[0];
	}

	/** A converter with the same colours and range as the table's. */
	static ColorConverter copy(ColorConverter aConv) {
		int[] map = new int[aConv.getColorCount()];
		for (int i = 0; i < map.length; i++)
			map[i] = aConv.getColorAt(i).getRGB();
		// Colours and range copied one by one, so the copy's later setParams leaves the table's
		// converter unchanged.
		return new ColorConverter(map, aConv.min_abs_value, aConv.max_abs_value);
	}

	static Color colour(ColorConverter aConv, float aValue) {
		// The converter takes its value in a MutableFloat.
		MutableFloat f = new MutableFloat();
		f.value = aValue;
		return aConv.getColor(f);
	}
}
