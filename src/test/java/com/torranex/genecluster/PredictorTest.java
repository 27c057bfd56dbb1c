package com.torranex.genecluster;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cross-validation, split validation, class-vector permutation and apply mode of the predictors,
 * joined as the Build Predictor window's createJob joins them, on two.gct (classes A, B of 6) and
 * three.gct (3 classes of 4) with the samples as rows. The classes are far apart, so every sample
 * is called right.
 */
public class PredictorTest {
	static CDataset fTwo, fThree;
	static CClassAssignments fTwoCa, fThreeCa;

	@BeforeClass
	public static void load() throws Exception {
		fTwo = ClassFinderFrameTest.transposed("two.gct");
		fTwoCa = (CClassAssignments)Jobs.open("two.cls").fObject;
		fThree = ClassFinderFrameTest.transposed("three.gct");
		fThreeCa = (CClassAssignments)Jobs.open("three.cls").fObject;
	}

	/** A predictor of that kind as the window's createPredictor makes it (no transform), with its signal-to-noise selector. */
	static IPredictorAlg predictor(int aKind, int aBinaryKind, CDataset d, CClassAssignments ca, int aMulti) {
		IPredictorAlg p;
		switch (aKind) {
		case UIBuildPredictorFrame.kWeightedVotePredictor: p = new CInformativeMarkersAlg(d, ca, 0); break;
		case UIBuildPredictorFrame.kOriginalMarkers: p = new COriginalMarkers(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kNaiveBayesPredictor: p = new CNaiveBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kMissingBayesPredictor: p = new CMissingBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kKernelBayesPredictor: p = new CKernelBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kRatioBayesPredictor: p = new CRatioBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kKNNPredictor: p = new CKnnAlg(d, ca); break;
		default: p = new CECCAlg(d, ca, predictor(aBinaryKind, -1, d, ca, aMulti), 14, 0, 0);
		}
		p.setName("pt");
		p.setFeatureSelectorAlg(new CSNRFeatureSelectorAlg(d, ca, aMulti, 0, 0));
		return p;
	}

	/** The feature loop createJob makes around a validation; ECC takes the range itself and the loop runs once. */
	static CFeatureLoopAlg loop(ILoopableFeaturesAlg aAlg, IPredictorAlg p, String aRange) {
		CDataset d = p.getDataset();
		if (p instanceof CECCAlg) {
			CGroup schedule = CMJAUtil.rangeToGroup(aRange, d.getNumCols());
			((CECCAlg)p).setFeatureSet(schedule);
			aRange = Integer.toString(schedule.getMax());
		}
		CFeatureLoopAlg loop = new CFeatureLoopAlg(d.getNumCols(), p.getAssignments());
		loop.setName("pt");
		loop.setNumFeatures(aRange);
		loop.setConfidence(0);
		loop.setAlg(aAlg);
		return loop;
	}

	static CXvalAlg xval(IPredictorAlg aPred, float aFold) {
		CXvalAlg x = aFold == 0 ? new CXvalAlg(aPred, 1) : new CXvalAlg(aPred, aFold);
		x.setName("pt");
		return x;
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

	/** Leave-one-out of every kind gives one results object per feature count, each calling every sample right. */
	@Test
	public void leaveOneOutOfEachKind() throws Exception {
		int all = IFeatureSelectorAlg.kAllPairsMethod, compl = IFeatureSelectorAlg.kComplementClass;
		Object[][] cases = {
			// kind, ECC binary kind, data, multi-class method, features, type
			{UIBuildPredictorFrame.kWeightedVotePredictor, -1, fTwo, compl, "4", "Weighted Voting"},
			{UIBuildPredictorFrame.kWeightedVotePredictor, -1, fThree, compl, "9", "Weighted Voting"},
			{UIBuildPredictorFrame.kOriginalMarkers, -1, fTwo, all, "4", "Original Markers"},
			{UIBuildPredictorFrame.kNaiveBayesPredictor, -1, fTwo, compl, "4", "Naive Bayes"},
			{UIBuildPredictorFrame.kNaiveBayesPredictor, -1, fThree, compl, "9", "Naive Bayes"},
			{UIBuildPredictorFrame.kMissingBayesPredictor, -1, fTwo, compl, "4", "Naive Bayes w/ Transduction"},
			{UIBuildPredictorFrame.kKernelBayesPredictor, -1, fTwo, compl, "4", "Kernel Bayes"},
			{UIBuildPredictorFrame.kKernelBayesPredictor, -1, fThree, compl, "9", "Kernel Bayes"},
			{UIBuildPredictorFrame.kRatioBayesPredictor, -1, fTwo, compl, "3,4", "Ratio Bayes"},
			{UIBuildPredictorFrame.kKNNPredictor, -1, fTwo, compl, "2,4", "KNN"},
			{UIBuildPredictorFrame.kKNNPredictor, -1, fThree, compl, "9", "KNN"},
			{UIBuildPredictorFrame.kECCPredictor, UIBuildPredictorFrame.kKNNPredictor, fThree, compl, "9", "Ecc"},
			{UIBuildPredictorFrame.kECCPredictor, UIBuildPredictorFrame.kWeightedVotePredictor, fThree, compl, "9", "Ecc"},
		};
		for (Object[] c : cases) {
			CDataset d = (CDataset)c[2];
			IPredictorAlg p = predictor((Integer)c[0], (Integer)c[1], d, d == fTwo ? fTwoCa : fThreeCa, (Integer)c[3]);
			String[] counts = ((String)c[4]).split(",");
			String what = c[5] + " on " + d;
			List results = run(loop(xval(p, 0), p, (String)c[4]), CObjectManager.kPredictorResults);
			// ECC also files the results of each binary predictor's own cross-validation
			results.removeIf(o -> !o.toString().startsWith("pt_"));
			assertEquals(what, counts.length, results.size());
			for (int i = 0; i < counts.length; i++) {
				CPredictionResults pr = (CPredictionResults)results.get(i);
				assertTrue(what + ": " + pr, pr.getName().startsWith("pt_" + counts[i] + "_" + c[5]));
				assertEquals(what, d == fTwo ? 2 : 3, pr.getNumClasses());
				allRight(what, pr, d);
			}
		}
	}

	/** 3-fold cross-validation over 2 and 4 features: blocks of held-out rows are called in row order, and each run files a feature summary of features that tell A from B. */
	@Test
	public void kFoldOverFeatureRange() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kWeightedVotePredictor, -1, fTwo, fTwoCa, IFeatureSelectorAlg.kComplementClass);
		List summaries = Jobs.objects(CObjectManager.kFeatureSummary);
		List results = run(loop(xval(p, 1.0f / 3), p, "2,4"), CObjectManager.kPredictorResults);
		assertEquals(2, results.size());
		for (int i = 0; i < 2; i++) {
			CPredictionResults pr = (CPredictionResults)results.get(i);
			allRight("run " + i, pr, fTwo);
			for (int r = 0; r < 12; r++) assertEquals(fTwo.getRowLabel(r), pr.getValueAt(r, 0));
		}
		List added = Jobs.objects(CObjectManager.kFeatureSummary);
		added.removeAll(summaries);
		assertEquals(2, added.size());
		for (Object o : added)
			for (int f : ((CFeatureSummary)o).getFeatureInds()) assertTrue("feature " + f, f < 10);
	}

	/** A threshold turns the calls whose confidence is below it into no-calls, in the table and in the performance summary; a confidence equal to it stays a call. */
	@Test
	public void thresholdMakesNoCalls() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kKernelBayesPredictor, -1, fThree, fThreeCa, IFeatureSelectorAlg.kComplementClass);
		CPredictionResults pr = (CPredictionResults)run(loop(xval(p, 0), p, "9"), CObjectManager.kPredictorResults).get(0);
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
			assertEquals("row " + r, below ? " NC " : (Object)Integer.valueOf(fThreeCa.getClassID(r)), pr.getValueAt(r, 1));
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
	 * A final Weighted Voting model, built as Build Final Model builds it, goes to the object
	 * manager; applied as the Apply Predictor window applies it, to the samples with their genes in
	 * reverse order, it calls each sample's class.
	 */
	@Test
	public void applyWeightedVoting() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kWeightedVotePredictor, -1, fTwo, fTwoCa, IFeatureSelectorAlg.kComplementClass);
		p.setName(CObjectManager.getUniqueName("pt_model"));
		p.setNumFeatures(4);
		p.setRunMode(IPredictorAlg.kBuildMode);
		p.addAlgListener(CGlobals.getObjectManager());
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

	/** Split validation of Naive Bayes: each of 3 splits files its calls on one held-out sample per class, all right. */
	@Test
	public void splitValidation() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kNaiveBayesPredictor, -1, fTwo, fTwoCa, IFeatureSelectorAlg.kComplementClass);
		CSplitValAlg v = new CSplitValAlg(p, 0.7f, 3);
		v.setName(CObjectManager.getUniqueName("pt"));
		v.addAlgListener(CGlobals.getObjectManager());
		List results = run(loop(v, p, "4"), CObjectManager.kPredictorResults);
		assertEquals(3, results.size());
		for (Object o : results) {
			CPredictionResults pr = (CPredictionResults)o;
			assertEquals(2, pr.getRowCount());
			assertEquals(2, pr.getPerformanceSummary().getNumRight());
			assertNotEquals(fTwoCa.getClassID(pr.getPredicted().getDataID(0)), fTwoCa.getClassID(pr.getPredicted().getDataID(1)));
		}
		assertEquals(0, v.getMeanErrorRate(), 0);
		assertEquals(3, v.fHist.getNumData());
		assertSame(v, Jobs.last(CObjectManager.kPredictorValAlg));
	}

	/** Class-vector permutation of KNN leave-one-out files a histogram of 5 error rates on shuffled classes and leaves the class vector as it was. */
	@Test
	public void classVectorPermutation() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kKNNPredictor, -1, fTwo, fTwoCa, IFeatureSelectorAlg.kComplementClass);
		int[] before = fTwoCa.getClassIDs().clone();
		List hists = run(loop(new CClassVecPermAlg(xval(p, 0), 5), p, "4"), CObjectManager.kHistogramViews);
		assertEquals(1, hists.size());
		float[] errors = ((CHistogram)hists.get(0)).getData();
		assertEquals(5, errors.length);
		float sum = 0;
		for (float e : errors) {
			assertTrue("error rate " + e, e >= 0 && e <= 1);
			sum += e;
		}
		assertTrue(sum > 0);
		assertArrayEquals(before, fTwoCa.getClassIDs());
	}
}
