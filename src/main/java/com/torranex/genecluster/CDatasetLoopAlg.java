/*
 * Runs a wrapped algorithm once for each random sample of a dataset, collecting the statistic of
 * each run. It then registers a histogram of those statistics with the object manager. It also
 * listens to the wrapped algorithm, turning that algorithm's partial progress into overall
 * progress. setAlg must be called before doRun, which asserts that a wrapped algorithm is present.
 */
package com.torranex.genecluster;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 * Runs another algorithm on a number of random samples of a dataset and
 * collects the statistic of each run into a histogram.
 */
public class CDatasetLoopAlg
    extends CRunnableAlgImp
    implements IAlgListener, Serializable {
  static Category fCat = Category.getInstance(CDatasetLoopAlg.class);

  ILoopableDatasetsAlg fAlg;
  ILoopableDatasetsAlg fCurAlg;
  boolean fAddPredictors = true;
  CDataset fDataset;
  int fNumPerms;
  IUnaryFunction fSampleFunc;

  /**
   * The name becomes a unique "Permute_" plus the dataset name; the progress label starts at "0".
   */
  CDatasetLoopAlg(CDataset d, int aNumPerms, IUnaryFunction aSampleFunc) {
    fNumPerms = aNumPerms;
    setDataset(d);
    fSampleFunc = aSampleFunc;
    String name = "Permute_" + d.getName();
    name = CGlobals.getObjectManager().getUniqueName(name);
    setName(name);
    setGeneralLabel("Clustering Random Dataset");
    setSpecificLabel("0");

  }

  public void setAlg(ILoopableDatasetsAlg a) {
    fAlg = a;
    fAlg.addAlgListener(this);
  }
  public ILoopableDatasetsAlg getAlg() {
    return fAlg;
  }

  public ILoopableDatasetsAlg getCurAlg() {
    return fCurAlg;
  }

  public void setDataset(CDataset d) {
    fDataset = d;
  }

  void checkStorage() {
  }

  public void doRun() throws Exception {
    CObjectManager om = CGlobals.getObjectManager();
    Assert.asssert(fAlg != null, "the other alg is null");
    fAlg.addAlgListener(this);

    fCurIteration = 0;
    fMaxIterations = fNumPerms;
    float[] permStats = new float[fNumPerms];
    for (int i = 0; i < fNumPerms; ++i) {
      // Each pass draws a new sample via fSampleFunc, registers it under a unique "rnd_" name, and
      // runs the wrapped algorithm's before, doRun and after on it in that order.
      CDataset rndDataset = fDataset.createRandomSample(fSampleFunc);
      rndDataset.setName(CObjectManager.getUniqueName("rnd_" +
                                                      fSampleFunc.getAbbr()));
      om.add(rndDataset);
      fAlg.setDataset(rndDataset);
      fAlg.before();
      fAlg.doRun();
      fAlg.after();
      // permStats[i] holds the statistic of sample i; all fNumPerms values feed the histogram.
      permStats[i] = fAlg.getStat();
      ++fCurIteration;
      setSpecificLabel(Long.toString(fCurIteration));
      notifyListeners(1);
      // Progress is published before checking the run state, so a stop request takes effect only
      // between samples.
      CThreads.checkRunState(); //throws exception if state should change
      Thread.yield();

    }

    fCat.debug("Errors: " + CVector.toString(permStats));
    fCat.debug("Mean: " + CVector.getMean(permStats) + " Variance: " +
               CVector.getVar(permStats));

    CHistogram hist = new CHistogram(permStats);
    hist.setName(CObjectManager.getUniqueName(this.getName()));
    hist.setDesc("variance explained");
    om.add(hist);
  }

  public void stateChanged(CListenerParams aAlg) {

  }
  public void algBegin(CListenerParams aAlg) {
  }

  /**
   * Updates the overall progress from the progress of the sub-algorithm.
   *
   * @param aParams CListenerParams
   */
  public void algIterated(CListenerParams aParams) {
    Object theAlg = aParams.getObject();

    //adjust based on number of iterations in the algorithm
    if (theAlg instanceof IRunnableAlg) {
      IRunnableAlg pAlg = (IRunnableAlg) theAlg;
      double p = pAlg.getPercentComplete();
      fFinePercent = (fCurIteration + p) / fMaxIterations;
    }
    notifyListeners(1);

  }

  public void algAborted(CListenerParams aParams) {
  }

  public void algEnd(CListenerParams aParams) {
    // Counts the current run as finished; for example, fCurIteration 2 of 10 gives 0.3.
    fFinePercent = (fCurIteration + 1.0) / fMaxIterations;
  }

  public void setAddPredictors(boolean aAddPredictors) {
    fAddPredictors = aAddPredictors;
  }
}
