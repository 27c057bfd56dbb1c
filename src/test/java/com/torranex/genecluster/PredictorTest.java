package com.torranex.genecluster;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leave-one-out and k-fold cross-validation, the confidence threshold and apply mode of the
 * predictors, made by the Build Predictor window's createJob, on two.gct (classes A, B of 6) and
 * three.gct (3 classes of 4) with the samples as rows. The classes are far apart, so every sample
 * is called right.
 */
public class PredictorTest {
	static CDataset fTwo, fThree;
	static CClassAssignments fTwoCa, fThreeCa;

	@BeforeClass
	public static void load() throws Exception {
		fTwo = Jobs.transposed((CDataset)Jobs.open("two.gct").fObject);
		fTwoCa = (CClassAssignments)Jobs.open("two.cls").fObject;
		fThree = Jobs.transposed((CDataset)Jobs.open("three.gct").fObject);
		fThreeCa = (CClassAssignments)Jobs.open("three.cls").fObject;
	}

	/**
	 * The job the Build Predictor window makes, named "pt", with the kind (which sets its
	 * multi-class method), dataset, class vector, validation (K-Fold is 3-fold) and feature range
	 * chosen on it; signal-to-noise selection, no transform, ECC over KNN, as the window starts.
	 */
	static IRunnableAlg job(int aKind, CDataset d, CClassAssignments ca, int aValidation, String aFeatures) throws Exception {
		return job(aKind, d, ca, aValidation, aFeatures, o -> {});
	}

	/** As job, with the transform or multi-class method set on the window too; both are set back after. */
	static IRunnableAlg job(int aKind, CDataset d, CClassAssignments ca, int aValidation, String aFeatures,
			Consumer<UIBuildPredictorFrame.OrigPanel> aSet) throws Exception {
		UIBuildPredictorFrame f = BuildPredictorFrameTest.frame(aKind, "pt");
		IRunnableAlg[] job = {null};
		SwingUtilities.invokeAndWait(() -> {
			UIBuildPredictorFrame.OrigPanel o = f.pPredictor.pOrig;
			int multi = o.cbMulti.getSelectedIndex(), transform = o.cbTransforms.getSelectedIndex();
			f.miPanel.pDatasetSelector.cbDatasets.setSelectedItem(d);
			f.miPanel.pDatasetSelector.cbClassVectors.setSelectedItem(ca);
			f.pPredictor.tfNumFeatures.setText(aFeatures);
			f.valPanel.cbValidation.setSelectedIndex(aValidation);
			f.valPanel.tfFolds.setText("3");
			aSet.accept(o);
			job[0] = f.createJob();
			o.cbMulti.setSelectedIndex(multi);
			o.cbTransforms.setSelectedIndex(transform);
			f.setVisible(false);
		});
		return job[0];
	}

	/** Runs the job as the window's Run does and returns the objects of that type it added to the object manager. */
	static List run(IRunnableAlg aJob, int aType) throws Exception {
		List before = Jobs.objects(aType);
		Jobs w = new Jobs();
		aJob.addAlgListener(w);
		CThreads.addJob(aJob);
		assertTrue(aJob.getClass().getName(), w.await().fEnded);
		List added = Jobs.objects(aType);
		added.removeAll(before);
		return added;
	}

	/** Asserts that the results call all 12 rows of the dataset right. */
	static void allRight(String aWhat, CPredictionResults aPr, CDataset d) {
		assertSame(aWhat, d, aPr.getDataset());
		assertEquals(aWhat, 12, aPr.getRowCount());
		CClassAssignments.CPerformanceSummary ps = aPr.getPerformanceSummary();
		assertEquals(aWhat, 12, ps.getNumRight());
		assertEquals(aWhat, 0, ps.getNumWrong());
	}

	/** Leave-one-out of every kind (on three classes where it handles more than two) gives one results object per feature count, each calling every sample right. */
	@Test
	public void leaveOneOutOfEachKind() throws Exception {
		Object[][] cases = {
			// kind, data, features, type
			{UIBuildPredictorFrame.kWeightedVotePredictor, fThree, "9", "Weighted Voting"},
			{UIBuildPredictorFrame.kOriginalMarkers, fTwo, "4", "Original Markers"},
			{UIBuildPredictorFrame.kNaiveBayesPredictor, fThree, "9", "Naive Bayes"},
			{UIBuildPredictorFrame.kMissingBayesPredictor, fTwo, "4", "Naive Bayes w/ Transduction"},
			{UIBuildPredictorFrame.kKernelBayesPredictor, fThree, "9", "Kernel Bayes"},
			{UIBuildPredictorFrame.kRatioBayesPredictor, fTwo, "3,4", "Ratio Bayes"},
			{UIBuildPredictorFrame.kKNNPredictor, fThree, "9", "KNN"},
			{UIBuildPredictorFrame.kECCPredictor, fThree, "9", "Ecc"},
		};
		for (Object[] c : cases) {
			CDataset d = (CDataset)c[1];
			String[] counts = ((String)c[2]).split(",");
			String what = c[3] + " on " + d;
			IRunnableAlg job = job((Integer)c[0], d, d == fTwo ? fTwoCa : fThreeCa, UIBuildPredictorFrame.kLeaveOut, (String)c[2]);
			List results = run(job, CObjectManager.kPredictorResults);
			// ECC also files the results of each binary predictor's own cross-validation
			results.removeIf(o -> !o.toString().startsWith("pt_"));
			assertEquals(what, counts.length, results.size());
			for (int i = 0; i < counts.length; i++) {
				CPredictionResults pr = (CPredictionResults)results.get(i);
				assertTrue(what + ": " + pr, pr.getName().startsWith("pt_" + counts[i] + "_" + c[3]));
				assertEquals(what, d == fTwo ? 2 : 3, pr.getNumClasses());
				allRight(what, pr, d);
			}
		}
	}

	/** 3-fold cross-validation: blocks of held-out rows are called in row order, all right. */
	@Test
	public void kFold() throws Exception {
		IRunnableAlg job = job(UIBuildPredictorFrame.kWeightedVotePredictor, fTwo, fTwoCa, UIBuildPredictorFrame.kKFold, "4");
		CPredictionResults pr = (CPredictionResults)run(job, CObjectManager.kPredictorResults).get(0);
		allRight("3-fold", pr, fTwo);
		for (int r = 0; r < 12; r++) assertEquals(fTwo.getRowLabel(r), pr.getValueAt(r, 0));
	}

	/** A threshold turns the calls whose confidence is below it into no-calls, in the table and in the performance summary; a confidence equal to it stays a call. */
	@Test
	public void thresholdMakesNoCalls() throws Exception {
		IRunnableAlg job = job(UIBuildPredictorFrame.kKernelBayesPredictor, fThree, fThreeCa, UIBuildPredictorFrame.kLeaveOut, "9");
		CPredictionResults pr = (CPredictionResults)run(job, CObjectManager.kPredictorResults).get(0);
		float[] conf = new float[12];
		for (int r = 0; r < 12; r++) conf[r] = ((Float)pr.getValueAt(r, 2)).floatValue();
		float[] sorted = conf.clone();
		Arrays.sort(sorted);
		// a call whose confidence equals the threshold stays a call
		float t = sorted[6];
		pr.setThreshold(t);
		int noCalls = 0;
		for (int r = 0; r < 12; r++) {
			boolean below = conf[r] < t;
			if (below) noCalls++;
			assertEquals("row " + r, below ? " NC " : Integer.valueOf(fThreeCa.getClassID(r)), pr.getValueAt(r, 1));
			assertEquals("row " + r, below ? " NC " : "   ", pr.getValueAt(r, 4));
		}
		assertTrue(noCalls > 0 && noCalls < 12);
		CClassAssignments.CPerformanceSummary ps = pr.getPerformanceSummary();
		assertEquals(noCalls, ps.getNumAbstain());
		assertEquals(12 - noCalls, ps.getNumRight());
		assertEquals(0, ps.getNumWrong());
		pr.setThreshold(0);
		assertEquals(0, pr.getPerformanceSummary().getNumAbstain());
		assertEquals(Integer.valueOf(fThreeCa.getClassID(0)), pr.getValueAt(0, 1));
	}

	/**
	 * A final Weighted Voting model, made by Build Final Model, goes to the object manager; applied
	 * as the Apply Predictor window applies it, to the samples with their genes in reverse order,
	 * it calls each sample's class.
	 */
	@Test
	public void applyWeightedVoting() throws Exception {
		IPredictorAlg p = (IPredictorAlg)job(UIBuildPredictorFrame.kWeightedVotePredictor, fTwo, fTwoCa, UIBuildPredictorFrame.kBuildFinal, "4");
		assertEquals(Arrays.asList(p), run(p, CObjectManager.kPredictorAlg));

		int n = fTwo.getNumCols();
		CDataset tst = new CDataset(12, n);
		for (int c = 0; c < n; c++) {
			tst.getColLabels()[n - 1 - c] = fTwo.getColLabel(c);
			for (int r = 0; r < 12; r++) tst.getData()[r][n - 1 - c] = fTwo.getData()[r][c];
		}
		p.setRunMode(IPredictorAlg.kApplyMode);
		p.setTestDataset(tst);
		p.setTestAssignments(fTwoCa);
		assertEquals(0, run(p, CObjectManager.kPredictorAlg).size());
		CClassAssignments calls = p.getApplyResults();
		assertEquals(12, calls.getNumData());
		for (int r = 0; r < 12; r++) assertEquals("row " + r, fTwoCa.getClassID(r), calls.getClassID(r));
	}

	/**
	 * Kernel Bayes on two.gct's samples as negative whole numbers (-8 for high, -1 for low), so
	 * equal neighbouring values are common: leave-one-out still calls every sample right.
	 */
	@Test
	public void kernelBayesOnTiedNegativeValues() throws Exception {
		CDataset d = negative("two_neg", true);
		IRunnableAlg job = job(UIBuildPredictorFrame.kKernelBayesPredictor, d, fTwoCa, UIBuildPredictorFrame.kLeaveOut, "4");
		allRight("Kernel Bayes on " + d, (CPredictionResults)run(job, CObjectManager.kPredictorResults).get(0), d);
	}

	/** two.gct's samples over -100, as whole numbers (-8 for high, -1 for low) or not, added to the object manager. */
	static CDataset negative(String aName, boolean aWhole) throws Exception {
		CDataset d = new CDataset(12, fTwo.getNumCols());
		for (int c = 0; c < d.getNumCols(); c++) d.getColLabels()[c] = fTwo.getColLabel(c);
		for (int r = 0; r < 12; r++) {
			d.getRowLabels()[r] = fTwo.getRowLabel(r);
			for (int c = 0; c < d.getNumCols(); c++) d.getData()[r][c] = aWhole ? -Math.round(fTwo.getData()[r][c] / 100) : -fTwo.getData()[r][c] / 100;
		}
		d.setName(aName);
		d.setInited(true);
		SwingUtilities.invokeAndWait(() -> CGlobals.getObjectManager().add(d));
		return d;
	}

	/**
	 * A final Original Markers model over complement classes on negative values: class A's own
	 * deviation and the midpoint border between its mean and the rest's, and a clone of the built
	 * model calls every sample as the model does.
	 */
	@Test
	public void originalMarkersComplementClasses() throws Exception {
		CDataset d = negative("two_neg_om", false);
		COriginalMarkers om = (COriginalMarkers)job(UIBuildPredictorFrame.kOriginalMarkers, d, fTwoCa, UIBuildPredictorFrame.kBuildFinal, "4",
			o -> o.cbMulti.setSelectedIndex(COriginalMarkers.kTwoClassMethod));
		run(om, CObjectManager.kPredictorAlg);
		int k = om.fFeatureInds[0];
		float[] own = new float[6];
		float rest = 0;
		for (int r = 0, n = 0; r < 12; r++) {
			if (fTwoCa.getClassID(r) == 0) own[n++] = d.getRow(r)[k];
			else rest += d.getRow(r)[k] / 6;
		}
		assertEquals(Math.sqrt(CVector.getVar(own)), om.fFeatureStds[0][k], 1e-5);
		assertEquals((CVector.getMean(own) + rest) / 2, om.fFeatureBorders[0][k], 1e-5);
		CGroup all = new CGroup(12);
		CClassAssignments calls = om.applyPredictor(d, all, (CDataset)null);
		CClassAssignments cloneCalls = ((COriginalMarkers)om.shallowClone()).applyPredictor(d, all, (CDataset)null);
		for (int r = 0; r < 12; r++) {
			assertEquals("row " + r, calls.getClassID(r), cloneCalls.getClassID(r));
			assertEquals("row " + r, calls.getClusterData(r).getConf(), cloneCalls.getClusterData(r).getConf(), 0f);
		}
	}

	/**
	 * Original Markers' all pairs built on three.gct's three classes: each of the three pairs
	 * gives two of the six features, its largest weight first, and every sample is called right.
	 */
	@Test
	public void originalMarkersAllPairsOnThreeClasses() throws Exception {
		COriginalMarkers p = new COriginalMarkers(fThree, fThreeCa, COriginalMarkers.kAllPairsMethod, COriginalMarkers.kNoTransform);
		p.setNumFeatures(6);
		CGroup all = new CGroup(12);
		p.buildPredictor(all, null, null);
		for (int pair = 0; pair < 3; pair++) {
			int[] inds = CVector.seq(fThree.getNumCols());
			CArrays.indexSort(inds, p.fFeatureWeights[pair]);
			assertEquals("pair " + pair, inds[inds.length - 1], p.fFeatureInds[2 * pair]);
		}
		CClassAssignments calls = p.applyPredictor(fThree, all, (CDataset)null);
		for (int r = 0; r < 12; r++) assertEquals("row " + r, fThreeCa.getClassID(r), calls.getClassID(r));
	}

	/**
	 * A final Original Markers model on log10 data, then on log10 data with each feature
	 * normalized, applied as the Apply Predictor window applies it to the samples in reverse
	 * order, calls each sample's class.
	 */
	@Test
	public void applyOriginalMarkersLog10() throws Exception {
		int n = fTwo.getNumCols();
		CDataset tst = new CDataset(12, n);
		for (int c = 0; c < n; c++) {
			tst.getColLabels()[c] = fTwo.getColLabel(c);
			for (int r = 0; r < 12; r++) tst.getData()[r][c] = fTwo.getData()[11 - r][c];
		}
		tst.setName("tst");
		for (int t = COriginalMarkers.kLog10; t <= COriginalMarkers.kLog10NormColumns; t++) {
			final int transform = t;
			IPredictorAlg p = (IPredictorAlg)job(UIBuildPredictorFrame.kOriginalMarkers, fTwo, fTwoCa, UIBuildPredictorFrame.kBuildFinal, "4",
				o -> o.cbTransforms.setSelectedIndex(transform));
			run(p, CObjectManager.kPredictorAlg);
			p.setRunMode(IPredictorAlg.kApplyMode);
			p.setTestDataset(tst);
			p.setTestAssignments(fTwoCa);
			run(p, CObjectManager.kPredictorAlg);
			CClassAssignments calls = p.getApplyResults();
			for (int r = 0; r < 12; r++) assertEquals(transform + " row " + r, fTwoCa.getClassID(11 - r), calls.getClassID(r));
		}
	}
}
