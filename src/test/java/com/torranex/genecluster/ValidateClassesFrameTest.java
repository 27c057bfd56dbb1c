package com.torranex.genecluster;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Tools > Validate Classes...: scatter statistics and label permutations for two.cls on two.gct's samples. */
public class ValidateClassesFrameTest {
	/** Scatter Statistics gives the Euclidean traces of the true classes; Label Permutations gives lower between-class shares. */
	@Test
	public void scatterAndPermutations() throws Exception {
		final CDataset two = (CDataset)Jobs.open("two.gct").fObject;
		final CDataset t = Jobs.transposed(two);
		final CClassAssignments ca = (CClassAssignments)Jobs.open("two.cls").fObject;
		final UIValidateClassesFrame f = (UIValidateClassesFrame)UIGlobals.fUIMainFrame.fTools[8];
		final UIValidateClassesFrame.ClassEvalPanel p = f.cePanel;
		final CDataset.DatasetSelectorPanel sel = p.pDatasetSelector;
		// An array, because the event task cannot assign the test's locals.
		final String[] mismatch = new String[2];
		// Counted before the run, so only the new scatter object is picked up.
		int scatters = Jobs.objects(CObjectManager.kScatterAlg).size();
		SwingUtilities.invokeAndWait(() -> {
			UIGlobals.fUIMainFrame.fToolItems[8].doClick();
			sel.cbClassVectors.setSelectedItem(ca);
			sel.cbDatasets.setSelectedItem(two);	// genes as rows: 30 points for 12 labels
			mismatch[0] = sel.lMismatch.getText();
			// Transposed, the 12 samples are rows and match the 12 labels, so no mismatch is
			// shown.
			sel.cbDatasets.setSelectedItem(t);
			mismatch[1] = sel.lMismatch.getText();
			assertTrue(p.runPanel.start_button.isEnabled());
			// Tab 0 is Scatter Statistics.
			p.tpAlgs.setSelectedIndex(0);
			p.runPanel.start_button.doClick();
		});
		assertArrayEquals(new String[] {"MISMATCHED DATASET", ""}, mismatch);
		CScatterAlg s = (CScatterAlg)Jobs.added(CObjectManager.kScatterAlg, scatters, 1).get(0);
		assertSame(t, s.fDataset);

		// St: squared distances of the 12 samples from their mean
		float[][] x = t.getData();
		// One group of all 12 samples gives the overall mean.
		float[] mean = CVector.getMean(x, new CGroup(12));
		double st = 0;
		for (int i = 0; i < 12; i++)
			for (int j = 0; j < 30; j++)
				st += (x[i][j] - mean[j]) * (x[i][j] - mean[j]);
		// Tolerance is relative to St, as the sums are made in float.
		assertEquals(st, s.fTraceSt, st * 1e-5);
		// The total scatter splits into within-class and between-class scatter.
		assertEquals(st, s.fTraceSw + s.fTraceSb, st * 1e-5);
		// The classes are well apart, so the between-class share is above 0.95.
		assertTrue("Sb/St " + s.getStat(), s.getStat() > 0.95);

		int perms = Jobs.objects(CObjectManager.kPermStats).size();
		SwingUtilities.invokeAndWait(() -> {
			// Tab 1 is Label Permutations.
			p.tpAlgs.setSelectedIndex(1);
			p.pRndLabels.tfNumPerms.setText("20");
			p.runPanel.start_button.doClick();
		});
		CClassAssignmentsLoopAlg loop = (CClassAssignmentsLoopAlg)Jobs.added(CObjectManager.kPermStats, perms, 1).get(0);
		float[] stats = loop.getStats();
		// One statistic per permutation.
		assertEquals(20, stats.length);
		for (float v : stats)
			assertTrue(v <= s.getStat() + 1e-6);	// one permutation may give back the true classes
		// Random labels keep, on average, less than half the true classes' between-class share.
		assertTrue("mean " + CVector.getMean(stats), CVector.getMean(stats) < s.getStat() / 2);
		SwingUtilities.invokeAndWait(() -> f.setVisible(false));
	}
}
