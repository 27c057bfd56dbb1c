/*
 * Builds a distribution of error rates under random class labels by rerunning a wrapped
 * predictor-evaluation algorithm fNumPerms times. Each run clones the predictor with shuffled
 * assignments, swaps the clone into the wrapped algorithm, runs it through before, doRun and
 * after, and records its error rate. The rates become a histogram registered with the global
 * object manager. As a listener on the wrapped algorithm it folds progress inside each run into
 * its own completion fraction.
 */
package com.torranex.genecluster;

import java.io.Serializable;

import org.apache.log4j.Category;

public class CClassVecPermAlg extends CRunnableAlgImp implements IAlgListener, ILoopableFeaturesAlg, Serializable {
    static Category fCat = Category.getInstance(CClassVecPermAlg.class);
    int fNumPerms;
    IPredictorValAlg fAlg;
    IPredictorValAlg fCurAlg;
    CHistogram fHist;

    /**
     * A null algorithm is ignored, so the single-argument constructor needs setPredictorValAlg
     * before doRun or setNumFeatures.
     */
    void auxInit(IPredictorValAlg aAlg, int aNumPerms) {
	fNumPerms = aNumPerms;
	setPredictorValAlg(aAlg);
	setGeneralLabel("ClassVec Permutation");
    }

    CClassVecPermAlg(int aNumPerms) {
	auxInit(null, aNumPerms);
    }
    CClassVecPermAlg(IPredictorValAlg aAlg, int aNumPerms) {
	auxInit(aAlg, aNumPerms);
    }
    void checkStorage() { }

    public void setNumFeatures(int aNumFeatures) {
	fAlg.setNumFeatures(aNumFeatures);
    }

    public void setPredictorValAlg(IPredictorValAlg pAlg) {
	if (pAlg != null) {
	    fAlg = pAlg;
	    // Registering as listener lets algIterated receive the wrapped algorithm's progress.
	    fAlg.addAlgListener(this);
	}
    }
    public IPredictorValAlg getPredictorValAlg() {
	return fAlg;
    }
    public IPredictorValAlg getCurAlg() {
	return fCurAlg;
    }

    public void doRun() throws Exception {

	Assert.asssert(fAlg != null);
	// Get a class assignments for this dataset.
	IPredictorAlg pAlg = fAlg.getPredictorAlg();
	CClassAssignments ca = pAlg.getAssignments();
	CDataset d1 = pAlg.getDataset();
	float[] errorArr = new float[fNumPerms];
	fMaxIterations = fNumPerms;
	for (int i=0; i<fNumPerms; i++) {
	    // Shuffle the assignments.
	    CClassAssignments rndCa = ca.getRandomAssignments();
	    IPredictorAlg curAlg = pAlg.shallowClone(d1, rndCa);

	    // Run it once normally.
	    fAlg.setPredictorAlg(curAlg);
	    fAlg.before();
	    fAlg.doRun();
	    fAlg.after();

	    errorArr[i] = fAlg.getErrorRate();
	    fCurIteration = i+1;
	    // E.g. after the third of 10 permutations this is 0.3.
	    fFinePercent = (float)fCurIteration/(float)fMaxIterations;
	    notifyListeners(1);
	    CThreads.checkRunState();
	    Thread.yield();
	}
	String baseName = "Classvec Permutation";
	CObjectManager om = CGlobals.getObjectManager();
	// The base name is passed through getUniqueName before the histogram is registered.
	fHist = new CHistogram(errorArr); fHist.setName(CObjectManager.getUniqueName(baseName));
	om.add(fHist);
	CMJAUtil.debugPrintln("Errors: " + CVector.toString(errorArr));
	CMJAUtil.debugPrintln("Mean: " + CVector.getMean(errorArr) +
			      " Variance: " + CVector.getVar(errorArr));
    }
    public void algBegin(CListenerParams aAlg) {
    }
    public void algIterated(CListenerParams aParams) {
	Object theAlg = aParams.getObject();
	if (theAlg instanceof IRunnableAlg) {
	    IRunnableAlg rAlg = (IRunnableAlg)theAlg;
	    double p = rAlg.getPercentComplete();
	    // Adds the inner run's fraction to completed permutations, e.g. 2 done plus 0.5 of 10
	    // gives 0.25.
	    fFinePercent = (fCurIteration+p)/fMaxIterations;
	    fCat.debug("algIterated: " + Double.toString(p));
	}
	notifyListeners(1);
    }
    public void algAborted(CListenerParams aParams) { }
    public void algEnd(CListenerParams aAlg) { }
    public void stateChanged(CListenerParams p) { }
}
