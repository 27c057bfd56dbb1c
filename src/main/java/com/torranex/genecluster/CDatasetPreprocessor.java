/*
 * Sets up a preprocessing predictor from a training dataset and its class assignments. It records
 * the multi-class method and takes the class count from the assignments.
 */
package com.torranex.genecluster;

import java.io.Serializable;

/**
 * A CDataset filter; prediction on single data vectors is not implemented.
 */
public class CDatasetPreprocessor
    extends CPredictorAlgImp
    implements Serializable {

  int fNumClasses = 2;
  int fMaxPossibleFeatures = 0;
  int fActNumFeatures = 0;
  CDataset fAuxDataset = null;

  int fMethod; //Ratio Bayes, etc.
  int fNumPairs;
  float [][] fFeatureWeights;
  int []fFeatureInds;

  boolean fStorageChanged = true; //typically true if an array size changes, etc.

  CClassDensity fDensity;

  CDataset fRatioDataset;

  /**
   * ca must be non-null; its class count replaces the default of 2.
   */
  CDatasetPreprocessor(CDataset d, CClassAssignments ca,
                       int aMultiClassMethod, int aDataTransform) {
    fTrnDataset = d;
    fTrnAssignments = ca;
    fMethod = aMultiClassMethod;
    fNumClasses = ca.getNumClasses();
    setType("Ratio Bayes");
    fStorageChanged = true;
  }

  public void doRun() throws Exception {
  }

  public CClusterData applyPredictor(float[] aDataVec, int[] aDataInds) throws
      EThreadStopped {
    // Every call throws UnsupportedOperationException, with a message that begins with the runtime
    // class.
    throw new UnsupportedOperationException(this.getClass() +
        " applyPredictor(float[] aDataVec, int[] aDataInds)" +
                                            " not implemented");
  }
}
