package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The CMatrix filters as CFilterParams applies them, driven as the filter window does: filters
 * added by type with their text parameters, then CDataset.Filter.
 */
public class CMatrixTest {
	static final float[][] kData = {{2, 4, 8, 16}, {10, 10, 10, 10}, {5, 50, 20, 100}};
	CDataset fDs;

	@Before public void small() {
		fDs = new CDataset(3, 4);
		fDs.setName("small");
		for (int i = 0; i < 3; i++) {
			fDs.getMatrix().setRow(i, kData[i]);
			fDs.setRowLabel(i, "r" + i);
			fDs.setRowDesc(i, "d" + i);
		}
		for (int j = 0; j < 4; j++) {
			fDs.setColLabel(j, "c" + j);
			fDs.setColDesc(j, "e" + j);
		}
	}

	/** Filters the dataset with the given filters, each a type followed by its parameters. */
	static CDataset filter(CDataset aDs, Object[]... aFilters) {
		CFilterParams p = new CFilterParams();
		for (int i = 0; i < aFilters.length; i++) {
			String[] params = new String[aFilters[i].length - 1];
			System.arraycopy(aFilters[i], 1, params, 0, params.length);
			p.addFilter(((Integer)aFilters[i][0]).intValue(), params);
		}
		return aDs.Filter(p);
	}

	static Object[] f(Object... a) { return a; }

	static void assertRows(float[][] aExp, CDataset aDs) {
		assertEquals(aExp.length, aDs.getNumRows());
		for (int i = 0; i < aExp.length; i++) assertArrayEquals("row " + i, aExp[i], aDs.getRow(i), 1e-5f);
	}

	/** Threshold, row normalization, global and row offset, ScaleMin and log10 values; a chain works on a copy, in order. */
	@Test public void valueFilters() {
		assertRows(new float[][] {{4, 4, 8, 16}, {10, 10, 10, 10}, {5, 20, 20, 20}}, filter(fDs, f(0, "4", "20")));
		// mean 0, unbiased variance 1; a row without variance becomes zeros
		float s0 = (float)Math.sqrt(3.0 / 115), s2 = (float)Math.sqrt(3.0 / 5268.75);
		assertRows(new float[][] {{-5.5f * s0, -3.5f * s0, .5f * s0, 8.5f * s0}, {0, 0, 0, 0},
			{-38.75f * s2, 6.25f * s2, -23.75f * s2, 56.25f * s2}}, filter(fDs, f(1, "0", "1")));
		assertRows(new float[][] {{0, 2, 6, 14}, {8, 8, 8, 8}, {3, 48, 18, 98}}, filter(fDs, f(5, "0")));
		assertRows(new float[][] {{1, 3, 7, 15}, {1, 1, 1, 1}, {1, 46, 16, 96}}, filter(fDs, f(6, "1")));
		assertRows(new float[][] {{1, 2, 4, 8}, {5, 5, 5, 5}, {2.5f, 25, 10, 50}}, filter(fDs, f(7)));
		float l2 = (float)Math.log10(2), l5 = (float)Math.log10(5);
		assertRows(new float[][] {{l2, 2 * l2, 3 * l2, 4 * l2}, {1, 1, 1, 1}, {l5, 1 + l5, 1 + l2, 2}}, filter(fDs, f(8)));

		CDataset chained = filter(fDs, f(0, "4", "20"), f(8));
		assertArrayEquals(new float[] {l5, 1 + l2, 1 + l2, 1 + l2}, chained.getRow(2), 1e-5f);
		assertRows(kData, fDs);
	}

	/** Transpose swaps shape, labels, descriptions and panels. */
	@Test public void transpose() {
		CDataset t = filter(fDs, f(3));
		assertEquals(4, t.getNumRows());
		assertEquals(3, t.getNumCols());
		assertArrayEquals(new String[] {"c0", "c1", "c2", "c3"}, t.getRowLabels());
		assertArrayEquals(new String[] {"e0", "e1", "e2", "e3"}, t.getRowDescs());
		assertArrayEquals(new String[] {"r0", "r1", "r2"}, t.getColLabels());
		assertArrayEquals(new float[] {16, 10, 100}, t.getRow(3), 0f);
		assertEquals(3, t.getPanels().getNumItems());
	}

	/** The variation filters drop rows (labels follow). */
	@Test public void rowFilters() {
		// fold, diff, lowest and highest values left out
		CDataset kept = filter(fDs, f(9, "2", "10", "0", "0"));
		assertArrayEquals(new String[] {"r0", "r2"}, kept.getRowLabels());
		assertArrayEquals(new String[] {"d0", "d2"}, kept.getRowDescs());
		assertRows(new float[][] {kData[0], kData[2]}, kept);
		// r0 without 2 and 16: 4..8 differs by less than 10
		assertArrayEquals(new String[] {"r2"}, filter(fDs, f(9, "2", "10", "1", "1")).getRowLabels());
		// fold, diff, how many values: r0 has two values (8, 16) at least 2 times and 5 above its minimum
		assertArrayEquals(new String[] {"r0", "r2"}, filter(fDs, f(10, "2", "5", "2")).getRowLabels());
		assertArrayEquals(new String[] {"r2"}, filter(fDs, f(10, "2", "5", "3")).getRowLabels());
	}
}
