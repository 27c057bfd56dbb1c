package com.torranex.genecluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tools > Supervised Preprocessing on two.gct transposed (samples as rows) and two.cls: a ratio
 * and a rank dataset built from pairs of the top k features, k(k-1)/2 columns.
 */
public class SupervisedPreprocessingTest {

	/** Sets the window's fields, presses Run and returns the dataset the job adds. */
	static CDataset run(UISupervisedPreprocessingFrame f, boolean aRatio, String aCount) throws Exception {
		// New datasets are counted past this.
		int before = Jobs.objects(CObjectManager.kDataset).size();
		SwingUtilities.invokeAndWait(() -> {
			(aRatio ? f.miPanel.rbRatio : f.miPanel.rbRank).setSelected(true);
			(aRatio ? f.miPanel.tfRatio : f.miPanel.tfRank).setText(aCount);
		});
		// Checked first: pressing a disabled button does nothing, and added() would only time out.
		assertTrue("Run enabled", f.runPanel.start_button.isEnabled());
		Jobs.press(f.runPanel.start_button);
		// Exactly one dataset must be added.
		return (CDataset)Jobs.added(CObjectManager.kDataset, before, 1).get(0);
	}

	/** Column "a<aOp>b" of the new dataset holds aRule(a, b) of d's columns a and b, for every sample; returns the features used. */
	static Set check(CDataset d, CDataset aNew, String aOp, java.util.function.BinaryOperator<Float> aRule) {
		assertArrayEquals(d.getRowLabels(), aNew.getRowLabels());
		Set used = new HashSet();
		for (int c = 0; c < aNew.getNumCols(); c++) {
			// Labels read "a<aOp>b"; the operator is quoted so it splits as plain text.
			String[] ab = aNew.getColLabel(c).split(java.util.regex.Pattern.quote(aOp));
			used.add(ab[0]);
			used.add(ab[1]);
			// Compared with a delta of 0, so the rule must produce the job's float result exactly,
			// e.g. 25 clamped to 10 and 0.02 to 0.1.
			for (int r = 0; r < d.getNumRows(); r++)
				assertEquals(aRule.apply(d.getFeature(ab[0])[r], d.getFeature(ab[1])[r]), aNew.getRow(r)[c], 0f);
		}
		return used;
	}

	/** The window, shown, with the dataset and class vector chosen and neither kind of dataset. */
	static UISupervisedPreprocessingFrame frame(CDataset d, CClassAssignments ca) throws Exception {
		// Slot 3 of the main frame's tools holds this window.
		UISupervisedPreprocessingFrame f = (UISupervisedPreprocessingFrame)UIGlobals.fUIMainFrame.fTools[3];
		SwingUtilities.invokeAndWait(() -> {
			f.miPanel.pDatasetSelector.cbDatasets.setSelectedItem(d);
			f.miPanel.pDatasetSelector.cbClassVectors.setSelectedItem(ca);
			// Neither Ratio nor Rank is chosen, which the error case in ratioAndRankDatasets
			// needs.
			f.miPanel.bgXval.clearSelection();
			f.setVisible(true);
		});
		// The window's reactions to the selections have run before the test reads it.
		Jobs.edt();
		return f;
	}

	@Test
	public void ratioAndRankDatasets() throws Exception {
		CDataset d = Jobs.transposed((CDataset)Jobs.open("two.gct").fObject);
		CClassAssignments ca = (CClassAssignments)Jobs.open("two.cls").fObject;
		UISupervisedPreprocessingFrame f = frame(d, ca);

		// Run with neither kind chosen logs the error and adds nothing
		Object before = Jobs.last(CObjectManager.kDataset);
		// Pressed with neither kind chosen: the log gets the message and no dataset is added.
		Jobs.press(f.runPanel.start_button);
		Jobs.waitFor(() -> UIGlobals.fUILogFrame.fText.getText().contains("Choose Ratio Dataset or Rank Dataset"));
		assertSame(before, Jobs.last(CObjectManager.kDataset));

		Set markers = Set.of("g0", "g1", "g2", "g3", "g4", "g5", "g6", "g7", "g8", "g9");
		CDataset ratio = run(f, true, "4");
		assertTrue(ratio.getName(), ratio.getName().startsWith(d.getName() + "_ratio_"));
		// One column per unordered pair: 4 features give 4 * 3 / 2 = 6.
		assertEquals(4 * 3 / 2, ratio.getNumCols());
		// ratios are clamped to [0.1, 10]
		Set used = check(d, ratio, "/", (a, b) -> Math.max(0.1f, Math.min(10f, a / b)));
		// Each of the 4 top features appears in at least one pair.
		assertEquals(4, used.size());
		assertTrue(used.toString(), markers.containsAll(used));

		CDataset rank = run(f, false, "5");
		assertTrue(rank.getName(), rank.getName().startsWith(d.getName() + "_rank_"));
		assertEquals(5 * 4 / 2, rank.getNumCols());
		// 1 when a is greater, otherwise 0, so equal values give 0.
		used = check(d, rank, " > ", (a, b) -> a > b ? 1f : 0f);
		assertEquals(5, used.size());
		assertTrue(used.toString(), markers.containsAll(used));
		SwingUtilities.invokeAndWait(() -> { f.setVisible(false); UIGlobals.fUILogFrame.setVisible(false); });
	}

	/**
	 * Three classes: a feature that tops two classes is selected once, so Ratio 6 pairs the fewer
	 * features the selection holds.
	 */
	@Test
	public void threeClassRatioDataset() throws Exception {
		CDataset d = Jobs.transposed((CDataset)Jobs.open("three.gct").fObject);
		UISupervisedPreprocessingFrame f = frame(d, (CClassAssignments)Jobs.open("three.cls").fObject);
		CDataset ratio = run(f, true, "6");
		int n = check(d, ratio, "/", (a, b) -> Math.max(0.1f, Math.min(10f, a / b))).size();
		// Six per class would make 18 if no feature were shared. At least two features are needed
		// to form a pair.
		assertTrue(n + " features", n > 1 && n < 3 * 6);
		assertEquals(n * (n - 1) / 2, ratio.getNumCols());
		SwingUtilities.invokeAndWait(() -> f.setVisible(false));
	}

	/** A dataset and class vector of different sizes keep Run off, also when another object is added. */
	@Test
	public void mismatchKeepsRunOff() throws Exception {
		CDataset d = (CDataset)Jobs.open("two.gct").fObject;
		UISupervisedPreprocessingFrame f = frame(d, (CClassAssignments)Jobs.open("two.cls").fObject);
		assertEquals("MISMATCHED DATASET", f.miPanel.pDatasetSelector.lMismatch.getText());
		assertFalse(f.runPanel.start_button.isEnabled());
		// Adding an object updates the window's lists; Run must still be off afterwards.
		Jobs.open("features.gcf");
		assertFalse(f.runPanel.start_button.isEnabled());
		SwingUtilities.invokeAndWait(() -> f.setVisible(false));
	}
}
