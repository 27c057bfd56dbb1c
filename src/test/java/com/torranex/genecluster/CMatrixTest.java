package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The CMatrix filter rules the filter window's test (FilterPanelTest) does not reach, applied as
 * CFilterParams applies them: filters added by type with their text parameters, then
 * CDataset.Filter.
 */
public class CMatrixTest {
	/**
	 * r0 rises steadily, r1 is constant, r2 and r3 vary widely.
	 */
	static final float[][] kData = {{2, 4, 6, 8, 16}, {10, 10, 10, 10, 10}, {5, 50, 20, 100, 30}, {1, 10, 40, 100, 20}};
	CDataset fDs;

	@Before public void small() {
		fDs = new CDataset(kData.length, 5);
		fDs.setName("small");
		for (int i = 0; i < kData.length; i++) {
			fDs.getMatrix().setRow(i, kData[i]);
			fDs.setRowLabel(i, "r" + i);
			fDs.setRowDesc(i, "d" + i);
		}
		for (int j = 0; j < 5; j++) {
			fDs.setColLabel(j, "c" + j);
			fDs.setColDesc(j, "e" + j);
		}
	}

	/** Filters the dataset with the given filters, each a type followed by its parameters. */
	static CDataset filter(CDataset aDs, Object[]... aFilters) {
		CFilterParams p = new CFilterParams();
		for (int i = 0; i < aFilters.length; i++) {
			// The parameters are everything after the type in the entry.
			String[] params = new String[aFilters[i].length - 1];
			System.arraycopy(aFilters[i], 1, params, 0, params.length);
			p.addFilter(((Integer)aFilters[i][0]).intValue(), params);
		}
		return aDs.Filter(p);
	}

	/**
	 * Builds one filter entry: the type followed by its parameters.
	 */
	static Object[] f(Object... a) { return a; }

	/** Row normalization turns a row without variance into zeros; a chain (threshold, then log10) works on a copy, in order. */
	@Test public void valueFilters() {
		// r1 has no variance, so row normalization gives all zeros instead of dividing by zero.
		assertArrayEquals(new float[] {0, 0, 0, 0, 0}, filter(fDs, f(1, "0", "1")).getRow(1), 0f);
		float l2 = (float)Math.log10(2), l5 = (float)Math.log10(5);
		// Threshold 4..20 turns r2 {5,50,20,100,30} into {5,20,20,20,20}; log10 then gives log 5
		// and 1 + log 2, since log10(20) = 1 + log10(2).
		CDataset chained = filter(fDs, f(0, "4", "20"), f(8));
		assertArrayEquals(new float[] {l5, 1 + l2, 1 + l2, 1 + l2, 1 + l2}, chained.getRow(2), 1e-5f);
		// The source dataset keeps its values; filters work on a copy.
		for (int i = 0; i < kData.length; i++) assertArrayEquals(kData[i], fDs.getRow(i), 0f);
	}

	/** Transpose also swaps the descriptions and makes the panels the new columns. */
	@Test public void transpose() {
		CDataset t = filter(fDs, f(3));
		assertArrayEquals(new String[] {"e0", "e1", "e2", "e3", "e4"}, t.getRowDescs());
		// The four rows become four columns, and so four panels.
		assertEquals(4, t.getPanels().getNumItems());
	}

	/** The variation filter leaves out the lowest and highest values of each row; descriptions follow the rows kept. */
	@Test public void rowFilters() {
		// fold, diff, lowest and highest values left out: r0 drops only if 16 is left out (4..8 is 2-fold), r2 only if 5 is (20..50)
		CDataset kept = filter(fDs, f(9, "3", "10", "1", "1"));
		// Without 1 and 100, r3 spans 10..40, a fold of 4 and a diff of 30, both above 3 and 10;
		// r1 is constant and drops.
		assertArrayEquals(new String[] {"r3"}, kept.getRowLabels());
		assertArrayEquals(new String[] {"d3"}, kept.getRowDescs());
	}
}
