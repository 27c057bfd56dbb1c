package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CDataset's in-place sort, clones and versioned Save, and its CMatrixSummary's statistics, on
 * CMatrixTest's small dataset (4 rows, 5 columns).
 */
public class CDatasetTest {
	@Rule
	public TemporaryFolder fDir = new TemporaryFolder();
	CMatrixTest fSmall = new CMatrixTest();

	@Before public void small() {
		fSmall.small();
	}

	/** Each row goes to its rank's next slot, its label and description with it. */
	@Test public void sortInPlaceByRank() {
		CDataset d = fSmall.fDs;
		d.specialSortInPlace(new int[] {1, 2, 0, 1}, new int[] {1, 2, 1});
		assertArrayEquals(new String[] {"r2", "r0", "r3", "r1"}, d.getRowLabels());
		assertArrayEquals(new String[] {"d2", "d0", "d3", "d1"}, d.getRowDescs());
		assertArrayEquals(CMatrixTest.kData[2], d.getRow(0), 0f);
		assertArrayEquals(CMatrixTest.kData[1], d.getRow(3), 0f);
	}

	/** A clone of some rows keeps every column's panel; an unnamed dataset clones too. */
	@Test public void clones() {
		CDataset rows = fSmall.fDs.deepCloneByRows(new CGroup(new int[] {1, 3}));
		assertArrayEquals(new String[] {"r1", "r3"}, rows.getRowLabels());
		assertEquals(5, rows.getPanels().getNumItems());
		CDataset sample = fSmall.fDs.createRandomSample();
		assertNull(sample.deepClone().getName());
		assertNull(sample.shallowClone().getName());
	}

	/** Save's file reads back through File > Open with each column under its label. */
	@Test public void savedFileReadsBack() throws Exception {
		File f = fDir.newFile("small.gct");
		fSmall.fDs.Save(f);
		CDataset d = (CDataset)Jobs.open(f).fObject;
		assertArrayEquals(fSmall.fDs.getColLabels(), d.getColLabels());
		assertEquals("d3", d.getRowDesc(3));
		assertArrayEquals(CMatrixTest.kData[3], d.getRow(3), 0f);
	}

	/** The per-column variance over the rows, and min/max cached per argument set only. */
	@Test public void summary() {
		CMatrixSummary s = new CMatrixSummary(fSmall.fDs);
		assertArrayEquals(new float[] {16.333334f, 449, 230.66667f, 2761, 70.666664f}, s.getRowVariance().getData(), 1e-3f);
		CClassAssignments ca = new CClassAssignments(2, 1, new int[4]);
		CGroup a = new CGroup(new int[] {0}), b = new CGroup(new int[] {2});
		assertEquals(2, s.getColMinsByClass(ca, a)[0][0], 0f);
		s.getColMeansByClass(ca, b);
		assertEquals(5, s.getColMinsByClass(ca, b)[0][0], 0f);
	}
}
