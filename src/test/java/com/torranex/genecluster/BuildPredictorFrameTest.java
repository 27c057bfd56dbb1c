package com.torranex.genecluster;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Tools > Build Predictor... on two.gct transposed (samples as rows) and two.cls, driven through its fields and Run. */
public class BuildPredictorFrameTest {
	/**
	 * Loaded once and shared by all tests, so every test selects the same dataset and class vector
	 * objects in the combo boxes.
	 */
	static CDataset fData;
	static CClassAssignments fClasses;
	/**
	 * Performance matrix for the 12 samples, six per class, with all six of each class on the
	 * diagonal and nothing off it.
	 */
	static final float[][] kAllRight = {{6, 0}, {0, 6}};

	/** The window, shown from the Tools menu, with the transposed two.gct and two.cls, the predictor kind and name chosen. */
	static UIBuildPredictorFrame frame(int aKind, String aName) throws Exception {
		if (fData == null) {
			fData = Jobs.transposed((CDataset)Jobs.open("two.gct").fObject);
			fClasses = (CClassAssignments)Jobs.open("two.cls").fObject;
		}
		// The window object exists before its menu item is clicked; the click shows it.
		UIBuildPredictorFrame f = (UIBuildPredictorFrame)UIGlobals.fUIMainFrame.fTools[4];
		SwingUtilities.invokeAndWait(() -> {
			UIGlobals.fUIMainFrame.fToolItems[4].doClick();
			f.miPanel.pDatasetSelector.cbDatasets.setSelectedItem(fData);
			f.miPanel.pDatasetSelector.cbClassVectors.setSelectedItem(fClasses);
			f.miPanel.tfName.setText(aName);
			f.pPredictor.cbPredictors.setSelectedIndex(aKind);
			// Reset on every call because the window is shared, and featureCountsCut switches it
			// to manual ranking.
			f.pPredictor.cbSelection.setSelectedIndex(UIBuildPredictorFrame.kSNRRanking);
			// Reset because permutationTest turns permutation on, and a later test would otherwise
			// inherit it.
			f.valPanel.cbPermute.setSelected(false);
		});
		return f;
	}

	/** Sets the validation and feature range, presses Run and waits until the run panel shows Done. */
	static void run(UIBuildPredictorFrame f, int aValidation, String aFeatures) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			f.pPredictor.tfNumFeatures.setText(aFeatures);
			f.valPanel.cbValidation.setSelectedIndex(aValidation);
			assertTrue("Run enabled", f.runPanel.start_button.isEnabled());
			// Cleared so the wait below sees this run's Done and not the one left from an earlier
			// run.
			f.runPanel.pBar.setString("");
			f.runPanel.start_button.doClick();
		});
		Jobs.waitFor(() -> "Done".equals(f.runPanel.pBar.getString()));
		Jobs.edt();
	}

	/**
	 * Leave-one-out Original Markers over 4 and 10 features: choosing the kind sets All Pairs, the
	 * method it works with; one all-right result per count and a feature summary of planted genes.
	 */
	@Test
	public void crossValidation() throws Exception {
		// Choosing Original Markers as the kind is what sets the All Pairs method checked next.
		UIBuildPredictorFrame f = frame(UIBuildPredictorFrame.kOriginalMarkers, "omXval");
		assertEquals(COriginalMarkers.kAllPairsMethod, f.pPredictor.pOrig.cbMulti.getSelectedIndex());
		// Counted before Run, so only the results this run files are checked.
		int results = Jobs.objects(CObjectManager.kPredictorResults).size();
		Object summary = Jobs.last(CObjectManager.kFeatureSummary);
		run(f, UIBuildPredictorFrame.kLeaveOut, "4,10");
		// One result per feature count, filed in the order 4, then 10.
		List added = Jobs.added(CObjectManager.kPredictorResults, results, 2);
		for (int k = 0; k < 2; k++) {
			CPredictionResults pr = (CPredictionResults)added.get(k);
			// Names run as name, feature count, then predictor kind.
			assertTrue(pr.toString(), pr.toString().startsWith("omXval_" + (k == 0 ? 4 : 10) + "_Original Markers"));
			assertArrayEquals(kAllRight, pr.getPerformanceSummary().getMatrix());
		}
		CFeatureSummary fs = (CFeatureSummary)Jobs.last(CObjectManager.kFeatureSummary);
		// The run files a new feature summary rather than reusing the last one.
		assertNotSame(summary, fs);
		// the 10-feature run picks the ten planted genes in every fold
		assertEquals(10, fs.getNumFeatures());
		// Genes are columns of the transposed dataset, hence the column labels; the planted genes
		// are g0 to g9.
		for (int i : fs.getFeatureInds())
			assertTrue(fData.getColLabel(i), fData.getColLabel(i).matches("g[0-9]"));
		// its summary's Save Features... writes the table as text
		File saved = File.createTempFile("features", ".txt");
		// Only the unused name is kept; the file is removed so the save creates it again.
		saved.delete();
		javax.swing.JPanel p = fs.createSummaryPanel();
		Jobs.press((javax.swing.AbstractButton)Jobs.find(p, c -> c instanceof javax.swing.JButton
			&& "Save Features...".equals(((javax.swing.JButton)c).getText())));
		Jobs.answerFileDialog(saved);
		Jobs.awaitWritten(saved, "Writing table file");
		List<String> lines = java.nio.file.Files.readAllLines(saved.toPath());
		// The first line holds the row and column counts; the file has two lines more than the
		// table has rows.
		assertEquals(fs.getRowCount() + "\t" + fs.getColumnCount(), lines.get(0));
		assertEquals(fs.getRowCount() + 2, lines.size());
		saved.delete();
	}

	/** Three 70/30 splits: each split's results (1 of 6 rows per class tested) all right, and the split validation filed. */
	@Test
	public void splitValidation() throws Exception {
		UIBuildPredictorFrame f = frame(UIBuildPredictorFrame.kWeightedVotePredictor, "wvSplit");
		int results = Jobs.objects(CObjectManager.kPredictorResults).size();
		// Three splits give three results and three error rates.
		SwingUtilities.invokeAndWait(() -> f.valPanel.tfNumSplits.setText("3"));
		run(f, UIBuildPredictorFrame.kSplitVal, "10");
		for (Object o : Jobs.added(CObjectManager.kPredictorResults, results, 3)) {
			CPredictionResults pr = (CPredictionResults)o;
			assertTrue(pr.toString(), pr.toString().startsWith("Trn/Tst Split_"));
			// Each split tests one sample per class, so an all-right split has a 1 in each
			// diagonal cell.
			assertArrayEquals(new float[][] {{1, 0}, {0, 1}}, pr.getPerformanceSummary().getMatrix());
		}
		CSplitValAlg split = (CSplitValAlg)Jobs.last(CObjectManager.kPredictorValAlg);
		assertTrue(split.getName(), split.getName().startsWith("wvSplit_"));
		// The histogram holds one error rate per split.
		assertEquals(3, split.fHist.getNumData());
		assertEquals(0, split.getMeanErrorRate(), 0);
	}

	/** Five class-vector permutations of leave-one-out: a histogram of five error rates, on average far above the true 0; the class vector is left as it was. */
	@Test
	public void permutationTest() throws Exception {
		UIBuildPredictorFrame f = frame(UIBuildPredictorFrame.kWeightedVotePredictor, "wvPerm");
		Object before = Jobs.last(CObjectManager.kHistogramViews);
		// Copied, so the check at the end would catch a permutation done in place on the shared
		// class vector.
		int[] classes = fClasses.getClassIDs().clone();
		SwingUtilities.invokeAndWait(() -> {
			f.valPanel.cbPermute.setSelected(true);
			f.valPanel.tfNumPerms.setText("5");
		});
		run(f, UIBuildPredictorFrame.kLeaveOut, "10");
		CHistogram h = (CHistogram)Jobs.last(CObjectManager.kHistogramViews);
		assertNotSame(before, h);
		assertTrue(h.getName(), h.getName().startsWith("Classvec Permutation_"));
		assertEquals(5, h.getNumData());
		// With the true classes the error is 0; shuffled classes should average well above it.
		assertTrue(Arrays.toString(h.getData()), CVector.getMean(h.getData()) > 0.2);
		assertArrayEquals(classes, fClasses.getClassIDs());
	}

	/**
	 * Build Final Model files the predictor; Apply Predictor calls all samples right and shows the
	 * results window; Save Model writes a .ser that File > Open reads back into Predictors.
	 */
	@Test
	public void finalModelAppliedSavedAndOpened() throws Exception {
		UIBuildPredictorFrame f = frame(UIBuildPredictorFrame.kOriginalMarkers, "omFinal");
		Object before = Jobs.last(CObjectManager.kPredictorAlg);
		run(f, UIBuildPredictorFrame.kBuildFinal, "10");
		IPredictorAlg p = (IPredictorAlg)Jobs.last(CObjectManager.kPredictorAlg);
		assertNotSame(before, p);
		assertTrue(p.getName(), p.getName().startsWith("omFinal_"));
		assertEquals(10, p.getNumFeatures());

		UIApplyPredictorFrame a = (UIApplyPredictorFrame)UIGlobals.fUIMainFrame.fTools[5];
		SwingUtilities.invokeAndWait(() -> {
			// Hidden first, so the wait below only passes once this apply shows the results
			// window.
			UIGlobals.fUIPredictionResultsFrame.setVisible(false);
			UIGlobals.fUIMainFrame.fToolItems[5].doClick();
			a.apPanel.tfName.setText("omApplied");
			a.apPanel.datasetChoices.setSelectedItem(fData);
			a.apPanel.predChoices.setSelectedItem(p);
			a.apPanel.cbClassAssignments.setSelectedItem(fClasses);
			assertTrue("Apply's Run enabled", a.runPanel.start_button.isEnabled());
			a.runPanel.start_button.doClick();
		});
		Jobs.waitFor(() -> UIGlobals.fUIPredictionResultsFrame.isShowing());
		CPredictionResults pr = (CPredictionResults)Jobs.last(CObjectManager.kPredictorResults);
		assertTrue(pr.toString(), pr.toString().startsWith("omApplied_"));
		// The results point at the very predictor that was chosen, not a copy.
		assertSame(p, pr.getPredictorAlg());
		assertArrayEquals(kAllRight, pr.getPerformanceSummary().getMatrix());

		File ser = new File(File.createTempFile("model", "").getPath() + ".ser");
		ser.deleteOnExit();
		// Save Model writes whichever model is selected here.
		SwingUtilities.invokeAndWait(() -> f.valPanel.cbModels.setSelectedItem(p));
		Jobs.press(f.valPanel.bSaveModel);
		Jobs.answerFileDialog(ser);
		Jobs.awaitWritten(ser, "Serializer");
		// The open job ended normally rather than being aborted.
		assertTrue(Jobs.open(ser).fEnded);
		IPredictorAlg read = (IPredictorAlg)Jobs.last(CObjectManager.kPredictorAlg);
		// Read back as a new object with the same class, name and feature indices.
		assertNotSame(p, read);
		assertSame(p.getClass(), read.getClass());
		assertEquals(p.getName(), read.getName());
		assertArrayEquals(p.getFeatureSet().getFeatureInds(), read.getFeatureSet().getFeatureInds());
		SwingUtilities.invokeAndWait(() -> {
			a.setVisible(false);
			f.setVisible(false);
			UIGlobals.fUIPredictionResultsFrame.setVisible(false);
		});
	}

	/**
	 * Counts past the features there are are cut to that number: manual selection from
	 * features.gcf (g0 g1 g5) over 2-10 runs 2 and 3 features; signal-to-noise over 40 runs 30.
	 */
	@Test
	public void featureCountsCut() throws Exception {
		UIBuildPredictorFrame f = frame(UIBuildPredictorFrame.kWeightedVotePredictor, "wvCut");
		CFeatureSet gcf = (CFeatureSet)Jobs.open("features.gcf").fObject;
		int results = Jobs.objects(CObjectManager.kPredictorResults).size();
		SwingUtilities.invokeAndWait(() -> {
			// Manual ranking takes its features from the chosen feature set.
			f.pPredictor.cbSelection.setSelectedIndex(UIBuildPredictorFrame.kManualRanking);
			f.pPredictor.cbFeatureSets.setSelectedItem(gcf);
		});
		// Only three features exist in features.gcf, so the range 2-10 runs just 2 and 3.
		run(f, UIBuildPredictorFrame.kLeaveOut, "2-10");
		List added = Jobs.added(CObjectManager.kPredictorResults, results, 2);
		assertTrue(added.get(0).toString(), added.get(0).toString().startsWith("wvCut_2_"));
		assertTrue(added.get(1).toString(), added.get(1).toString().startsWith("wvCut_3_"));
		CFeatureSummary fs = (CFeatureSummary)Jobs.last(CObjectManager.kFeatureSummary);
		Set labels = new java.util.HashSet();
		for (int i : fs.getFeatureInds())
			labels.add(fData.getColLabel(i));
		// Across the folds only the three genes of the feature set are ever used.
		assertEquals(Set.of("g0", "g1", "g5"), labels);

		SwingUtilities.invokeAndWait(() -> f.pPredictor.cbSelection.setSelectedIndex(UIBuildPredictorFrame.kSNRRanking));
		run(f, UIBuildPredictorFrame.kLeaveOut, "40");
		// results + 2 skips the two results the first run filed.
		CPredictionResults pr = (CPredictionResults)Jobs.added(CObjectManager.kPredictorResults, results + 2, 1).get(0);
		// two.gct has 30 genes, so a count of 40 is cut to 30.
		assertTrue(pr.toString(), pr.toString().startsWith("wvCut_30_"));
		SwingUtilities.invokeAndWait(() -> f.setVisible(false));
	}

	/**
	 * Run with no class vector chosen, or Original Markers on three classes, reports the mistake
	 * in the log window, as Apply Predictor does, and runs nothing.
	 */
	@Test
	public void mistakesReported() throws Exception {
		UIBuildPredictorFrame f = frame(UIBuildPredictorFrame.kWeightedVotePredictor, "wvNone");
		Object before = Jobs.last(CObjectManager.kPredictorResults);
		SwingUtilities.invokeAndWait(() -> {
			// Index -1 leaves no class vector selected.
			f.miPanel.pDatasetSelector.cbClassVectors.setSelectedIndex(-1);
			f.valPanel.cbValidation.setSelectedIndex(UIBuildPredictorFrame.kLeaveOut);
			f.runPanel.start_button.doClick();
		});
		Jobs.waitFor(() -> UIGlobals.fUILogFrame.fText.getText().contains("Error: No class vector chosen"));
		// The last filed result is unchanged, so nothing ran.
		assertSame(before, Jobs.last(CObjectManager.kPredictorResults));

		CDataset three = Jobs.transposed((CDataset)Jobs.open("three.gct").fObject);
		CClassAssignments classes = (CClassAssignments)Jobs.open("three.cls").fObject;
		SwingUtilities.invokeAndWait(() -> {
			f.miPanel.pDatasetSelector.cbDatasets.setSelectedItem(three);
			f.miPanel.pDatasetSelector.cbClassVectors.setSelectedItem(classes);
			// three.cls has three classes, which Original Markers refuses.
			f.pPredictor.cbPredictors.setSelectedIndex(UIBuildPredictorFrame.kOriginalMarkers);
			f.runPanel.start_button.doClick();
		});
		Jobs.waitFor(() -> UIGlobals.fUILogFrame.fText.getText().contains("Error: Original Markers takes a class vector of two classes"));
		assertSame(before, Jobs.last(CObjectManager.kPredictorResults));
		SwingUtilities.invokeAndWait(() -> { f.setVisible(false); UIGlobals.fUILogFrame.setVisible(false); });
	}
}
