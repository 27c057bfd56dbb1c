/*
 * Drives the Class Finder tool window on the event thread with the transposed two.gct and a
 * cluster range of 2-3. It checks that the run files one SOM and one class vector per count, in
 * order: the k-th SOM works on that dataset, has k+2 centroids and files its own assignments as
 * the k-th new class vector. The 2-cluster SOM must put samples 0-5 in one class and samples 6-11
 * in the other.
 */
package com.torranex.genecluster;

import static org.junit.Assert.*;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Tools > Class Finder...: SOM clustering of the samples of two.gct. */
public class ClassFinderFrameTest {
	/** A run over cluster counts 2-3 files each SOM and its class vector; the 2-cluster SOM finds classes A and B. */
	@Test
	public void somOverClusterRange() throws Exception {
		final CDataset t = Jobs.transposed((CDataset)Jobs.open("two.gct").fObject);
		final UIClassFinderFrame f = (UIClassFinderFrame)UIGlobals.fUIMainFrame.fTools[1];
		final UIClassFinderFrame.ClassFinderPanel p = f.cfPanel;
		// Counts taken before the run let Jobs.added pick out only the objects this run files.
		int soms = Jobs.objects(CObjectManager.kSomAlg).size();
		int cas = Jobs.objects(CObjectManager.kClassAssignments).size();
		SwingUtilities.invokeAndWait(() -> {
			UIGlobals.fUIMainFrame.fToolItems[1].doClick();
			p.cbDatasets.setSelectedItem(t);
			assertEquals(t.getInfo(), p.lDatasetInfo.getText());
			assertTrue(p.runPanel.start_button.isEnabled());
			p.somPanel.bp.tfClusters.setText("2-3");
			p.runPanel.start_button.doClick();
		});
		List newSoms = Jobs.added(CObjectManager.kSomAlg, soms, 2);
		List newCas = Jobs.added(CObjectManager.kClassAssignments, cas, 2);
		for (int k = 0; k < 2; k++) {
			CSomAlg som = (CSomAlg)newSoms.get(k);
			assertSame(t, som.getDataset());
			assertEquals(k + 2, som.getNumCentroids());
			assertSame(som.getAssignments(), newCas.get(k));
		}
		int[] ids = ((CSomAlg)newSoms.get(0)).getAssignments().getClassIDs();
		assertEquals(12, ids.length);
		// Samples 0-5 must share sample 0's class and samples 6-11 must share sample 6's class, so
		// the check holds whichever cluster number each group gets.
		for (int i = 0; i < 12; i++)
			assertEquals("sample " + i, ids[i < 6 ? 0 : 6], ids[i]);
		assertNotEquals(ids[0], ids[6]);
		SwingUtilities.invokeAndWait(() -> f.setVisible(false));
	}
}
