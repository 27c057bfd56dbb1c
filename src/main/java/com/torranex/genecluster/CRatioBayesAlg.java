/*
 * Naive-Bayes style predictor that works on a derived ratio dataset. buildPredictor first ranks
 * training features by signal-to-noise and builds the ratio dataset from that ranking. It then
 * re-ranks on the ratio dataset and trains per-class densities. applyPredictor sums the log
 * densities of each class over the top complement features. Each feature gives its winning class a
 * capped log margin, and the class with the largest total wins, with a confidence derived from its
 * lead. Prediction depends on fRatioDataset, fFsAlg and fDensity, which buildPredictor sets.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class CRatioBayesAlg extends CPredictorAlgImp implements Serializable
{
  int fNumClasses = 2;

  /**
   * Set by buildPredictor to the ratio dataset's column count, and also used to size
   * fFeatureWeights.
   */
  int fMaxPossibleFeatures = 0;  // number of features available
  int fActNumFeatures = 0;  // This is the actual number of features considered.
                            // This may be less than the number required if not
                            // enough features are available

  CDataset fAuxDataset = null;

  int fMethod;
  int fNumPairs;
  float[][] fFeatureWeights;
  int[] fFeatureInds;

  /**
   * Starting as true makes the first checkStorage allocate the arrays.
   */
  boolean fStorageChanged = true;
  
  CClassDensity fDensity;
  CDataset fRatioDataset;

  CRatioBayesAlg(CDataset d,CClassAssignments ca,int aMultiClassMethod,int aDataTransform)
  {
    fTrnDataset = d;
    fTrnAssignments = ca;
    fMethod = aMultiClassMethod;
    // This replaces the default of 2 with the class count from the assignments.
    fNumClasses = ca.getNumClasses();
    setType("Ratio Bayes");
    fStorageChanged = true;
  }

  CRatioBayesAlg(CDataset d,CClassAssignments ca)
  {
    this(d,ca,1,0);
  }

  CRatioBayesAlg(CDataset d,CClassAssignments ca,int nf)
  {
    this(d,ca,1,0);
    setNumFeatures(nf);
  }

  public int getNumClasses() {
    return fNumClasses;
  }
    
  public int[] getFeatureInds()
  {
    return fFeatureInds;
  }

  public CDataset getDataset()
  {
    return fTrnDataset;
  }
    
  public void setNumFeatures(int aNumFeatures)
  {
    fNumFeatures = aNumFeatures;
    // A fresh zeroed array replaces any earlier indices.
    fFeatureInds = new int[fNumFeatures];
  }

  public IPredictorAlg shallowClone()
  {
    CRatioBayesAlg newAlg = new CRatioBayesAlg(fTrnDataset,fTrnAssignments,fMethod,0);
    
    newAlg.assignFrom(this);
    newAlg.fNumClasses = fNumClasses;

    newAlg.fMaxPossibleFeatures = fMaxPossibleFeatures;
    newAlg.fActNumFeatures = fActNumFeatures;
    newAlg.fMethod = fMethod;
    newAlg.fAuxDataset = fAuxDataset;
    newAlg.fDensity = fDensity;
    newAlg.fRatioDataset = fRatioDataset;
    // The constructor left fStorageChanged true, so this call allocates arrays sized from the
    // counts copied just above. Those copies must come first.
    newAlg.checkStorage();

    // copy fFeatureWeights

    for (int i = 0;i < fNumPairs;i++)
      for (int j = 0;j < fMaxPossibleFeatures;j++)
        newAlg.fFeatureWeights[i][j] = fFeatureWeights[i][j];

    // copy fFeatureInds
    
    for (int i = 0;i < fNumFeatures;i++)
      newAlg.fFeatureInds[i] = fFeatureInds[i];
    
    return newAlg;
  }

  boolean checkStorage()
  {
    if (fStorageChanged) {

      // Method 1 uses one entry per class and method 0 one per unordered class pair. For example,
      // 4 classes give 4 or 6 entries.
      if (fMethod == 1)
        fNumPairs = fNumClasses;
      else if (fMethod == 0)
        fNumPairs = fNumClasses * (fNumClasses - 1) / 2;

      fFeatureWeights = new float[fNumPairs][fMaxPossibleFeatures];
      setNumFeatures(fNumFeatures);
      
      fStorageChanged = false;
      return true;
    }
    return false;
  }

  void initStorage()
  {
  }
  
  public void buildPredictor(CGroup aRows,CGroup aCols,CDataset aAuxDataset) throws EThreadStopped
  {
    fTrnDataset.getData();

    CMJAUtil.debugPrintln("CRatioBayes::buildPredictor");

    fFsAlg = new CSNRFeatureSelectorAlg(fTrnDataset,fTrnAssignments,fMethod);
    fFsAlg.rankFeatures(aRows);

    // The ratio dataset is built from the training set using the first ranking and fNumFeatures.
    fRatioDataset = CDataset.createRatioDataset(fTrnDataset,fNumFeatures,fFsAlg).getDataset();

    fMaxPossibleFeatures = fRatioDataset.getNumCols();      
    // fActNumFeatures is the smaller of the requested feature count and the available columns.
    if (fMaxPossibleFeatures < fNumFeatures)
      fActNumFeatures = fMaxPossibleFeatures;
    else
      fActNumFeatures = fNumFeatures;

    // Re-ranking on the ratio dataset makes the complement indices used at prediction refer to its
    // columns.
    fFsAlg = new CSNRFeatureSelectorAlg(fRatioDataset,fTrnAssignments,fMethod);
    fFsAlg.rankFeatures(aRows);

    fDensity = new CClassDensity(fRatioDataset,fTrnAssignments);
    fDensity.train(aRows,aCols);
  }

  public CClusterData applyPredictor(float[] aDataVec,int[] aDataInds) throws EThreadStopped
  {
    throw new UnsupportedOperationException(this.getClass() + " applyPredictor(float[] aDataVec, int[] aDataInds) not implemented");
  }

  public CClusterData[] applyPredictor(float[][] aData) throws EThreadStopped
  {
    CClusterData result[] = new CClusterData[aData.length];
    // An entry is null where a row's length differs from fMaxPossibleFeatures.
    for (int i = 0;i < aData.length;i++)
      result[i] = applyPredictor(aData[i],(CDataset)null);
    return result;
  }
    

  public CClusterData applyPredictor(CDataset d,int aRowInd,CDataset aux) throws EThreadStopped
  {
    // d and aux are ignored, and the row is read from the ratio dataset built during training.
    return applyPredictor(fRatioDataset.getRow(aRowInd),(CDataset)null);
  }
  
  public CClusterData applyPredictor(float[] dataVec,CDataset logDataset) throws EThreadStopped
  {
    double[] scores = new double[fNumClasses];
    double[][] featureScores = new double[fActNumFeatures][fNumClasses];

    CMJAUtil.debugPrintln("Feature scores: ");

    // A vector whose width differs from the ratio dataset gives null instead of a prediction.
    if (dataVec.length != fMaxPossibleFeatures) return null;

    int fInd = 0;

    for (int i = 0;i < fActNumFeatures;i++)
    {
      for (int c = 0;c < fNumClasses;c++)
      {
        // Even and odd i alternate the argument order. For example, i=0 and i=1 both use rank 0,
        // and i=2 uses rank 1.
        if (CMath.isEven(i))
          fInd = ((CSNRFeatureSelectorAlg)fFsAlg).getNthComplementInd(i / 2,c,-11);
        else
          fInd = ((CSNRFeatureSelectorAlg)fFsAlg).getNthComplementInd((i - 1)/ 2,-11,c);
        float x = dataVec[fInd];

        double p1 = fDensity.getProb(x,fInd,c);
        // Zero probability scores -1000 instead of log(0), which is negative infinity.
        double log_px_c = -1000;
        if (p1 > 0) log_px_c = Math.log(p1);
        scores[c] += log_px_c;
        featureScores[i][c] = log_px_c;
                
        CMJAUtil.debugPrintln("\tClass: " + c + " Feat: " + fInd + " Prob: " + p1 + " Val: " + x);
      }
      CMJAUtil.debugPrintln(null);
    }

    int maxInd = -1;
    double finalConf = 0;
    double s1;

    double[] classScores = new double[fNumClasses];
    int[] scoreInds = new int[fNumClasses];
    int iFeat,maxClass,nextClass;

    CVector.iota(scoreInds);
    for (iFeat = 0;iFeat < fActNumFeatures;iFeat++)
    {
      // After sorting, the last two entries of scoreInds are the top and runner-up classes, which
      // needs at least two classes.
      CArrays.indexSort(scoreInds,featureScores[iFeat]);
      maxClass = scoreInds[fNumClasses-1];
      nextClass = scoreInds[fNumClasses-2];

      // Normalize score by taking logs

      s1 = featureScores[iFeat][maxClass] - featureScores[iFeat][nextClass];
      // Capping stops one feature dominating. For example, margins 8 and 2 add 5 and 2.
      if (s1 > 5) s1 = 5;
      classScores[maxClass] += s1;
    }
    
    // Now find log diff between max class score and second largest class score

    CArrays.indexSort(scoreInds,classScores);
    maxInd = scoreInds[fNumClasses-1];
    finalConf = classScores[maxInd] - classScores[scoreInds[fNumClasses-2]];

    // For example, a margin of 3 over 3 features gives 1 - e^-1 ≈ 0.632, and a tie gives 0.
    finalConf = 1.0 - Math.exp(-finalConf / fActNumFeatures);

    CClusterData result = new CClusterData();
    result.setClassID(maxInd);
    result.setConf((float)finalConf);

    CMJAUtil.debugPrintln("Class: " + maxInd + " conf: " + result.getConf());
    
    return result;
  }

  /**
   * The buffer is cleared and refilled on each getFeatureLine call.
   */
  StringBuffer fBuf = new StringBuffer(1024);
  final static char kGctDelim = '\t';
  
  public String getFeatureLine(int i)
  {
    fBuf.setLength(0);
    // Only the first weight row is written, followed by the column index after a tab.
    fBuf.append(fFeatureWeights[0][i]);
    fBuf.append(kGctDelim);
    fBuf.append(i);
    return fBuf.toString();
  }

  public void SaveFeatures() throws IOException
  {
    SaveFeatures("features.gct");
  }

  public void SaveFeatures(String aFn) throws IOException
  {
    SaveFeatures(new File(aFn));
  }

  public void SaveFeatures(File aFile) throws IOException
  {
    BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));
    
    String tmp;

    // Assuming that there is one feature weights set
    
    for (int i = 0;i < fFeatureWeights[0].length;i++)
    {
      tmp = getFeatureLine(i);
      outFile.write(tmp);
      outFile.newLine();
    }
    
    outFile.close();
  }

  public void doRun()
  {
    CMJAUtil.logMsg("Build Final Model option not yet implemented for Kernel Bayes"); 
  }
}
