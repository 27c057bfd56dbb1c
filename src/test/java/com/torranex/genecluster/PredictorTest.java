package com.torranex.genecluster;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Leave-one-out and k-fold cross-validation, the confidence threshold and apply mode of the
 * predictors, joined as the Build Predictor window's createJob joins them, on two.gct (classes A, B of 6) and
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

	/** A predictor of that kind as the window's createPredictor makes it (no transform, ECC over KNN), with its signal-to-noise selector. */
	static IPredictorAlg predictor(int aKind, CDataset d, CClassAssignments ca, int aMulti) {
		IPredictorAlg p;
		switch (aKind) {
		case UIBuildPredictorFrame.kWeightedVotePredictor: p = new CInformativeMarkersAlg(d, ca, 0); break;
		case UIBuildPredictorFrame.kOriginalMarkers: p = new COriginalMarkers(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kNaiveBayesPredictor: p = new CNaiveBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kMissingBayesPredictor: p = new CMissingBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kKernelBayesPredictor: p = new CKernelBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kRatioBayesPredictor: p = new CRatioBayesAlg(d, ca, aMulti, 0); break;
		case UIBuildPredictorFrame.kKNNPredictor: p = new CKnnAlg(d, ca); break;
		default: p = new CECCAlg(d, ca, predictor(UIBuildPredictorFrame.kKNNPredictor, d, ca, aMulti), 14, 0, 0);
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

	/** Leave-one-out of every kind (on three classes where it handles more than two) gives one results object per feature count, each calling every sample right. */
	@Test
	public void leaveOneOutOfEachKind() throws Exception {
		int all = IFeatureSelectorAlg.kAllPairsMethod, compl = IFeatureSelectorAlg.kComplementClass;
		Object[][] cases = {
			// kind, data, multi-class method, features, type
			{UIBuildPredictorFrame.kWeightedVotePredictor, fThree, compl, "9", "Weighted Voting"},
			{UIBuildPredictorFrame.kOriginalMarkers, fTwo, all, "4", "Original Markers"},
			{UIBuildPredictorFrame.kNaiveBayesPredictor, fThree, compl, "9", "Naive Bayes"},
			{UIBuildPredictorFrame.kMissingBayesPredictor, fTwo, compl, "4", "Naive Bayes w/ Transduction"},
			{UIBuildPredictorFrame.kKernelBayesPredictor, fThree, compl, "9", "Kernel Bayes"},
			{UIBuildPredictorFrame.kRatioBayesPredictor, fTwo, compl, "3,4", "Ratio Bayes"},
			{UIBuildPredictorFrame.kKNNPredictor, fThree, compl, "9", "KNN"},
			{UIBuildPredictorFrame.kECCPredictor, fThree, compl, "9", "Ecc"},
		};
		for (Object[] c : cases) {
			CDataset d = (CDataset)c[1];
			IPredictorAlg p = predictor((Integer)c[0], d, d == fTwo ? fTwoCa : fThreeCa, (Integer)c[2]);
			String[] counts = ((String)c[3]).split(",");
			String what = c[4] + " on " + d;
			List results = run(loop(xval(p, 0), p, (String)c[3]), CObjectManager.kPredictorResults);
			// ECC also files the results of each binary predictor's own cross-validation
			results.removeIf(o -> !o.toString().startsWith("pt_"));
			assertEquals(what, counts.length, results.size());
			for (int i = 0; i < counts.length; i++) {
				CPredictionResults pr = (CPredictionResults)results.get(i);
				assertTrue(what + ": " + pr, pr.getName().startsWith("pt_" + counts[i] + "_" + c[4]));
				assertEquals(what, d == fTwo ? 2 : 3, pr.getNumClasses());
				allRight(what, pr, d);
			}
		}
	}

	/** 3-fold cross-validation: blocks of held-out rows are called in row order, all right. */
	@Test
	public void kFold() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kWeightedVotePredictor, fTwo, fTwoCa, IFeatureSelectorAlg.kComplementClass);
		CPredictionResults pr = (CPredictionResults)run(loop(xval(p, 1.0f / 3), p, "4"), CObjectManager.kPredictorResults).get(0);
		allRight("3-fold", pr, fTwo);
		for (int r = 0; r < 12; r++) assertEquals(fTwo.getRowLabel(r), pr.getValueAt(r, 0));
	}

	/** A threshold turns the calls whose confidence is below it into no-calls, in the table and in the performance summary; a confidence equal to it stays a call. */
	@Test
	public void thresholdMakesNoCalls() throws Exception {
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kKernelBayesPredictor, fThree, fThreeCa, IFeatureSelectorAlg.kComplementClass);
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
		IPredictorAlg p = predictor(UIBuildPredictorFrame.kWeightedVotePredictor, fTwo, fTwoCa, IFeatureSelectorAlg.kComplementClass);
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
}
