/*
 * Estimates a predictor's error rate through repeated random train/test splits drawn separately
 * within each class. Each of fNumPerms rounds builds a shallow clone of the predictor on the
 * training rows and applies it to the test rows. The round then stores a named CPredictionResults
 * in the global object manager and records the error rate against the original assignments. After
 * all rounds it keeps the mean, variance and a histogram of the error rates, which SummaryPanel
 * displays. It also listens to the wrapped predictor and passes its iteration events on to its own
 * listeners.
 */
package com.torranex.genecluster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.JLabel;
import javax.swing.JPanel;

	// split validation algorithm.
public class CSplitValAlg
			extends CRunnableAlgImp
			implements IAlgListener,
						ILoopableFeaturesAlg,
						IPredictorValAlg,
						ISummaryPanel,
						Serializable {

	int				fNumPerms;
	int				fNumTrn;
	/**
	 * Fraction of each class used for training; auxInit asserts it lies between 0 and 1.
	 */
	float			fSplitPercent;
	IPredictorAlg			fAlg;
	IPredictorAlg			fCurAlg;
	float			fMeanErrorRate;
	float			fVarErrorRate;
	CHistogram		fHist;
	
	/**
	 * Registers this object as a listener on the predictor so algIterated can forward its
	 * progress. setPredictorAlg later replaces fAlg without registering on the new one.
	 */
	void auxInit(	IPredictorAlg aAlg,
					float	aSplitPercent, 
					int		aNumPerms) {
		fSplitPercent = aSplitPercent;
		Assert.asssert(fSplitPercent >= 0);
		Assert.asssert(fSplitPercent <= 1);
		fNumPerms = aNumPerms;
		fAlg = aAlg;
		fAlg.addAlgListener(this);
		setGeneralLabel("Split Validation");
	}
	
	CSplitValAlg(IPredictorAlg aAlg, float aSplitPercent, int aNumPerms) {
		auxInit(aAlg, aSplitPercent, aNumPerms);
	}
	
	static class CSplitValResults implements Serializable {
		public CSplitValResults() {
		}
	}	
	
	void checkStorage() {
	}
	
    public void setNumFeatures(int aNumFeatures) {
		fAlg.setNumFeatures(aNumFeatures);
    }
	
	public void setPredictorAlg(IPredictorAlg pAlg) {
		fAlg = pAlg;
	}

	public IPredictorAlg getPredictorAlg() {
		return fAlg;
	}
	
	public IPredictorAlg getCurAlg() {
		return fCurAlg;
	}
	
	public void doRun() throws Exception {
		IPredictorAlg	pAlg = fAlg;
		CClassAssignments		ca = pAlg.getAssignments();
		CDataset		d1 = pAlg.getDataset();
		CGroup			allRows = new CGroup(d1.getNumRows());
		float[]			errArr = new float[fNumPerms];
		int		numClasses = ca.getNumClasses();
		int[]	classCounts = ca.getClassCounts();
		int[]	tstCounts = new int[classCounts.length];
		int[]	trnCounts = new int[classCounts.length];
		CGroup[]	classGroups = ca.getClassGroups();
		CObjectManager		om = CGlobals.getObjectManager();
		String baseName = "Trn/Tst Split";		
		
		CMJAUtil.debugPrintln("CSplitValAlg::doRun - numTrn:");
		// Test count is (1 - split) times the class size, truncated, then adjusted by the checks
		// below. Split 0.5 on 7 rows gives 3 test and 4 train. A 1-row class gets 1 test and 0
		// train. Split 0 on 5 rows gives 4 test and 1 train.
		for (int i = 0; i < classGroups.length; i++) {
			tstCounts[i] = (int)((1-fSplitPercent) * classCounts[i]);
			if (tstCounts[i] == 0)
				tstCounts[i] = 1;
			else if (tstCounts[i] == classCounts[i])
				tstCounts[i]--;
			trnCounts[i] = classCounts[i] - tstCounts[i];
			CMJAUtil.debugPrintln("\tClass["+i+"]: numTrn["+
											trnCounts[i] + "] numTst["+
											tstCounts[i]+"]");
		}
		for (int i = 0; i < fNumPerms; i++) {
			CGroup		trnRows = new CGroup();
			CGroup		tstRows = new CGroup();
				// loop thru classes
			for (int j = 0; j < trnCounts.length; j++) {
				// randomSubset picks this class's training rows and omit keeps the rest for
				// testing, so each class contributes exactly the counts fixed above.
				CGroup tmpTrnRows = classGroups[j].randomSubset(trnCounts[j]);
				CGroup tmpTstRows = classGroups[j].omit(tmpTrnRows);
				CMJAUtil.debugPrintln("CSplitValAlg: class["+j+"] trnRows: " + tmpTrnRows.toString() +
							" tstRows: " + tmpTstRows.toString());
				trnRows.addInPlace(tmpTrnRows);
				tstRows.addInPlace(tmpTstRows);
			}
			
				// clone a new algorithm, fill in the trn/tst assignments
			IPredictorAlg tmpAlg = pAlg.shallowClone();
			tmpAlg.buildPredictor(trnRows, null, null);
			CClusterData[]	tmpData = tmpAlg.applyPredictor(d1, tstRows, d1.getColLabels());

				// compute performance of this alg
				// Note: We compute the class assignments ourselves here.
				// Depends on the ordering of the assignments equal tst rows.
			CClassAssignments tmpCa =
				new CClassAssignments(ca.getNumClasses(), 1, tmpData.length);
			tmpCa.setClusterData(tmpData);

			CPredictionResults pr =
				new CPredictionResults(tmpAlg, tmpCa, ca);

			pr.setName(CObjectManager.getUniqueName(baseName));
			om.add(pr);

			// The round's error rate is measured against the original assignments ca, from the
			// predictions made for the test rows.
			CClassAssignments.CPerformanceSummary	ps = ca.computePerformance(tmpData);
			errArr[i] = ps.getRealErrorRate();
			
			// Set before notifying, so with 10 rounds listeners see 0.0 through 0.9.
			fFinePercent = (float)i /fNumPerms;
			notifyListeners(1);
			CThreads.checkRunState();
		    Thread.yield();
		}

		// Mean and variance cover all rounds, and the histogram holds one error rate per round.
		fMeanErrorRate = CVector.getMean(errArr);
		fVarErrorRate = CVector.getVar(errArr);
		fHist = new CHistogram(errArr);
		CMJAUtil.debugPrintln("CSplitValAlg: Mean: " + fMeanErrorRate +
							" Std: " + Math.sqrt(fVarErrorRate) +
						" Errors: " + CVector.toString(errArr));
	}

		// IAlgListener methods
	public void algBegin(CListenerParams aAlg) {
	}
	
	/**
	 * Forwards each iteration event of the wrapped predictor to this object's listeners.
	 */
	public void algIterated(CListenerParams aParams) {
		Object	theAlg = aParams.getObject();
		if (theAlg instanceof IPredictorAlg) {
		}
		notifyListeners(1);
	}

	public void algAborted(CListenerParams aParams) {
	}
	
	public void algEnd(CListenerParams aAlg) {
	}
	
	public void stateChanged(CListenerParams p) {
	}

	public float getErrorRate() {
		return fMeanErrorRate;
	}
		
	public float getMeanErrorRate() {
		return fMeanErrorRate;
	}
	
	public float getVarErrorRate() {
		return fVarErrorRate;
	}

	/**
	 * The panel reads fHist, so it must be created after doRun has finished; before that fHist is
	 * null.
	 */
	public JPanel createSummaryPanel() {
		return new SummaryPanel(this);
	}

	/**
	 * Two-column grid holding a label and a value row for name, split count, mean and variance,
	 * with the histogram panel below spanning both columns and taking all extra space.
	 */
	static class SummaryPanel extends JPanel {
		JLabel	lName = CMJAUI.createLabel("Name: ");
		JLabel	lNumSplits = CMJAUI.createLabel("Num Splits: ");
		JLabel	lMean = CMJAUI.createLabel("Mean Error: ");
		JLabel	lVar = CMJAUI.createLabel("Var Error: ");
		JLabel	lNameValue;
		JLabel	lNumSplitsValue;
		JLabel	lMeanValue;
		JLabel	lVarValue;
		
		SummaryPanel(CSplitValAlg	aAlg) {
			lNameValue = CMJAUI.createLabel(aAlg.toString());
			// The split count shown is the histogram's data count, which is one per round.
			lNumSplitsValue =
				CMJAUI.createLabel(Integer.toString(aAlg.fHist.getNumData()));
			lMeanValue = CMJAUI.createLabel(Float.toString(aAlg.fMeanErrorRate));
			lVarValue = CMJAUI.createLabel(Float.toString(aAlg.fVarErrorRate));
			setLayout(new GridBagLayout());
			add(lName, new GBCWrapper(0, 0, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lNameValue, new GBCWrapper(1, 0, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lNumSplits, new GBCWrapper(0, 1, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lNumSplitsValue, new GBCWrapper(1, 1, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lMean, new GBCWrapper(0, 2, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lMeanValue, new GBCWrapper(1, 2, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lVar, new GBCWrapper(0, 3, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			add(lVarValue, new GBCWrapper(1, 3, 1, 1,
					 0.0, 0.0,
					 GridBagConstraints.WEST,
					 GridBagConstraints.NONE,
					 new Insets(0, 0, 0, 0), 0, 0));
			JPanel	pHist = aAlg.fHist.createSummaryPanel();
			add(pHist, new GBCWrapper(0, 4, 2, 1,
					 1.0, 1.0,
					 GridBagConstraints.NORTH,
					 GridBagConstraints.BOTH,
					 new Insets(0, 0, 0, 0), 0, 0));
		}
	}
}
