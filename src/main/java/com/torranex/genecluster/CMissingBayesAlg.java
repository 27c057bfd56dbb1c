/*
 * Builds and applies a Gaussian naive Bayes classifier over a dataset's columns, and offers a
 * transductive mode that labels rows by search. A build takes per-class column means and standard
 * deviations from CMatrixSummary, scores each column for each class pair by (m1-m2)/(s1+s2), and
 * picks columns from both ends of each pair's sorted scores into fFeatureInds. Applying sums the
 * log Gaussian density of the picked columns for each class and returns the best class. The
 * transductive applyPredictor tries every 0/1 labeling of the given rows, rebuilds on all training
 * rows each time, and keeps the labeling with the highest training likelihood. A build must come
 * before scoring, since scoring reads the arrays a build fills.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class CMissingBayesAlg
    extends CPredictorAlgImp implements Serializable {
  /**
   * Fixed at construction from the assignments' class count.
   */
  int fNumClasses;
  int fNumCandidateFeatures = 0;
  float[][] fFeatureMeans;
  float[][] fFeatureStds;
  float[][] fFeatureWeights;
  float[][] fFeatureBorders;
  int[] fFeatureInds;
  /**
   * Number of entries of fFeatureInds filled by the last build; scoring reads only these.
   */
  int fActNumFeatures;
  /**
   * Multi-class mode: 0 gives one weight row per unordered class pair, 1 gives one row per class,
   * as set in checkStorage.
   */
  int fMethod;
  int fNumPairs;
  CDataset fAuxDataset;
  /**
   * True when array sizes must be redone; checkStorage clears it.
   */
  boolean fStorageChanged = true;

  /**
   * The storage flag starts true, so the first checkStorage call allocates the arrays.
   */
  CMissingBayesAlg(CDataset aDataset,
            CClassAssignments ca,
            int aMultiClassMethod,
            int aDataTransform) {
    fTrnDataset = aDataset;
    fTrnAssignments = ca;
    fMethod = aMultiClassMethod;
    fNumClasses = ca.getNumClasses();
    setType("Naive Bayes w/ Transduction");
    fStorageChanged = true;
  }

  CMissingBayesAlg(CDataset aDataset,
            CClassAssignments ca) {
    this(aDataset, ca, 0, 0);
  }

  /**
   * Sets the feature budget after delegating, which allocates fFeatureInds of that size.
   */
  CMissingBayesAlg(CDataset aDataset,
            CClassAssignments ca,
            int nf) {
    this(aDataset, ca, 0, 0);
    setNumFeatures(nf);
  }

  public void doRun() throws Exception {
    CMJAUtil.debugPrintln("Unimplemented doRun() called in " + this.getClass());
  }

  public int getNumClasses() {
    return fNumClasses;
  }

  public int[] getFeatureInds() {
    return fFeatureInds;
  }

  /**
   * The features of the last build, each with its pair 0 weight.
   */
  public IFeatureSelectorAlg.CFeatureSet getFeatureSet() {
    float[] weights = new float[fFeatureInds.length];
    for (int i = 0; i < weights.length; i++)
      weights[i] = fFeatureWeights[0][fFeatureInds[i]];
    return new IFeatureSelectorAlg.CFeatureSet(fFeatureInds, weights);
  }

  /**
   * Replaces fFeatureInds with a new zeroed array of the new size, discarding any earlier
   * selection.
   */
  public void setNumFeatures(int aNumFeatures) {
    fNumFeatures = aNumFeatures;
    fFeatureInds = new int[fNumFeatures];
  }

  /**
   * When the flag is set, reallocates the weight and border arrays as [pairs][candidate columns]
   * and returns true; otherwise it returns false and leaves the arrays as they are. Three classes
   * give 3 pairs under either method, and four classes give 6 pairs under method 0 and 4 under
   * method 1.
   */
  boolean checkStorage() {
    if (fStorageChanged) {
      if (fMethod == 1) {
        fNumPairs = fNumClasses;
      }
      else if (fMethod == 0) {
        fNumPairs = fNumClasses * (fNumClasses - 1) / 2;
      }
      fFeatureWeights = new float[fNumPairs][fNumCandidateFeatures];
      fFeatureBorders = new float[fNumPairs][fNumCandidateFeatures];
      setNumFeatures(fNumFeatures);
      fStorageChanged = false;
      return true;
    }
    return false;
  }

  /**
   * Returns a copy that shares the class means and standard deviations
   * and copies the feature weights and indices.
   */
  public IPredictorAlg shallowClone() {
    CMissingBayesAlg newAlg = new CMissingBayesAlg(fTrnDataset,
                                         fTrnAssignments,
                                         fMethod,
                                         0);
    newAlg.fNumCandidateFeatures = fNumCandidateFeatures;
    newAlg.fTstDataset = fTstDataset;
    newAlg.fTstAssignments = fTstAssignments;
    newAlg.fApplyResults = fApplyResults;
    newAlg.fNumFeatures = fNumFeatures;
    // The new object's flag starts true, so this call allocates its arrays. The copy loops then
    // run over this object's sizes, so this object must have been built. The copy's
    // fFeatureBorders and fActNumFeatures keep their fresh values.
    newAlg.checkStorage();
    newAlg.fFeatureMeans = fFeatureMeans;
    newAlg.fFeatureStds = fFeatureStds;
    for (int i = 0; i < fNumPairs; i++) {
      for (int j = 0; j < fNumCandidateFeatures; j++) {
        newAlg.fFeatureWeights[i][j] = fFeatureWeights[i][j];
      }
    }
    for (int i = 0; i < fNumFeatures; i++) {
      newAlg.fFeatureInds[i] = fFeatureInds[i];
    }
    return newAlg;
  }


  void initStorage() {
  }

  /**
   * Counts builds across all instances and is passed to dumpArrays when a sort check fails.
   */
  static int counter = 0;

  /**
   * Trains on the rows in aRows of the training dataset, using the training assignments.
   */
  public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aux) {
    _buildPredictor(aRows, fTrnAssignments, aux);
  }

  /**
   * Transduction calls this entry point to build with a different assignment object.
   */
  public void _buildPredictor(CGroup aRows, CClassAssignments ca, CDataset aux) {
    buildPredictor(fTrnDataset, ca, aRows, aux);
  }

  void buildPredictor(CDataset aDataset, CClassAssignments aAssignments,
                                    CGroup aRows, CDataset aAuxDataset) {
    // The summary recomputes the [class][column] means and deviations on each build.
    CMatrixSummary ms = new CMatrixSummary(aDataset);
    float[][] theData = aDataset.getData();
    int numRows = aDataset.getNumRows();
    int numCols = aDataset.getNumCols();
    int[] levelCounts = aAssignments.getClassCounts(aRows);
    fFeatureMeans = ms.getColMeansByClass(aAssignments, aRows);
    fFeatureStds = ms.getColStdsByClass(aAssignments, aRows);
    // A change in column count flags the arrays for reallocation, and checkStorage below then
    // resizes them.
    if (fNumCandidateFeatures != numCols) {
      fNumCandidateFeatures = numCols;
      fStorageChanged = true;
    }
    if (!checkStorage()) {
      initStorage();
    }
    for (int k = 0; k < numCols; k++) {
      int pairInd = 0;
      for (int c1 = 0; c1 < fNumClasses; c1++) {
        // Pairs are visited in the order (0,1),(0,2),(1,2)… for c1<c2, and filling stops once
        // pairInd reaches fNumPairs.
        for (int c2 = c1 + 1; c2 < fNumClasses && pairInd < fNumPairs; c2++) {
          float m1 = fFeatureMeans[c1][k];
          float m2 = fFeatureMeans[c2][k];
          float s1 = fFeatureStds[c1][k];
          float s2 = fFeatureStds[c2][k];
          // Deviations under 1 are raised to 1, so the weight's denominator is at least 2 and the
          // border at least 1. Means 5 and 2 with deviations 0.5 and 2 give weight (5-2)/(1+2) = 1
          // and border 1.
          if (s1 < 1) {
            s1 = 1;
          }
          if (s2 < 1) {
            s2 = 1;
          }
          float minS = s2;
          if (s1 < s2) {
            minS = s1;
          }

          fFeatureWeights[pairInd][k] = (m1 - m2) / (s1 + s2);
          fFeatureBorders[pairInd][k] = minS;
          pairInd++;

          if (minS == 0) {
            minS = 1;
            System.out.println(new StringBuffer().append(m1).append("\t").append(
                m2).append(
                "\t").
                               append(s1).append("\t").append(s2).toString());
          }
        }
      }
    }
    // The budget is the smaller of fNumFeatures and the column count. It is split evenly across
    // pairs, and the remainder adds one each to the first pairs, so 7 features over 3 pairs gives
    // 3, 2 and 2.
    int boundFeatures = fNumFeatures;
    if (fNumCandidateFeatures < fNumFeatures) {
      boundFeatures = fNumCandidateFeatures;
    }
    fActNumFeatures = 0;
    int numPerPair = boundFeatures / fNumPairs;
    int remainder = boundFeatures - fNumPairs * numPerPair;
    int[] inds = new int[fNumCandidateFeatures];
    for (int i = 0; i < fNumCandidateFeatures; i++) {
      inds[i] = i;
    }

    for (int pairInd = 0; pairInd < fFeatureWeights.length; pairInd++) {
      // inds is sorted ascending by this pair's weights, and the loop below throws if the order is
      // not ascending. inds carries over between pairs and is resorted each time.
      CArrays.indexSort(inds, fFeatureWeights[pairInd]);

      for (int i = 1; i < fNumCandidateFeatures; i++) {
        if (fFeatureWeights[pairInd][inds[i]] < fFeatureWeights[pairInd][inds[i - 1]]) {
          dumpArrays(i, counter, fFeatureWeights[pairInd], inds);
          throw new IllegalStateException("while sorting later element is less than earlier");
        }
      }

      int extra = 0;
      if (remainder > 0) {
        extra = 1;
        remainder--;
      }
      // Half of the pair's share, rounded down, comes from each end of the sorted order. One end
      // holds the most negative weights, where class c2 has the higher mean; the other holds the
      // most positive, where class c1 does. A share of 5 takes two from each end.
      int numZero = (numPerPair + extra) / 2;
      int numOne = numPerPair + extra - numZero;

      if (numOne < numZero) {
        System.out.println("assertion failure");
        int tmp = numOne;
        numOne = numZero;
        numZero = tmp;
      }

      for (int i = 0; i < numZero; i++) {
        fFeatureInds[fActNumFeatures] = inds[i];
        fActNumFeatures++;
      }

      for (int i = 0; i < numZero; i++) {
        fFeatureInds[fActNumFeatures] = inds[fNumCandidateFeatures - i - 1];
        fActNumFeatures++;
      }

      // An odd share leaves one pick, which goes to the next column from whichever end has the
      // larger absolute weight. A column chosen for several pairs is stored once per pair, and
      // scoring counts it each time.
      if (numOne > numZero) { // if not drop middle element from consideration
        int i1 = inds[numZero];
        int i2 = inds[fNumCandidateFeatures - numZero - 1];
        if (Math.abs(fFeatureWeights[pairInd][i1])
            > Math.abs(fFeatureWeights[pairInd][i2])) {
          fFeatureInds[fActNumFeatures] = i1;
        }
        else {
          fFeatureInds[fActNumFeatures] = i2;
        }
        fActNumFeatures++;
      }
    }

    counter++;
  }

  StringBuffer fBuf = new StringBuffer(1024);
  static final char kGctDelim = '\t';

  /**
   * Builds a tab-separated line for column i: pair 0 weight and border, class 0 and class 1 means
   * and deviations, then i. This needs at least two classes, and the shared buffer is cleared
   * first.
   */
  public String getFeatureLine(int i) {
    fBuf.setLength(0);
    fBuf.append(fFeatureWeights[0][i]);
    fBuf.append(kGctDelim);
    fBuf.append(fFeatureBorders[0][i]);
    fBuf.append(kGctDelim);
    fBuf.append(fFeatureMeans[0][i]);
    fBuf.append(kGctDelim);
    fBuf.append(fFeatureMeans[1][i]);
    fBuf.append(kGctDelim);
    fBuf.append(fFeatureStds[0][i]);
    fBuf.append(kGctDelim);
    fBuf.append(fFeatureStds[1][i]);
    fBuf.append(kGctDelim);
    fBuf.append(i);
    return fBuf.toString();
  }

  /**
   * Writes to features.gct in the working directory.
   */
  public void SaveFeatures() throws IOException {
    SaveFeatures("features.gct");
  }

  public void SaveFeatures(String aFn) throws IOException {
    SaveFeatures(new File(aFn));
  }

  /**
   * Writes one line per candidate column, each from getFeatureLine.
   */
  public void SaveFeatures(File aFile) throws IOException {
    BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));
for (int i = 0; i < fFeatureWeights[0].length; i++) {
     String tmp = getFeatureLine(i);
      outFile.write(tmp);
      outFile.newLine();
}
      outFile.close();
  }

  public CClusterData applyPredictor(float[] aDataVec, int[] aDataInds)
     throws EThreadStopped {
     throw new UnsupportedOperationException(
      getClass() + " applyPredictor(float[] aDataVec, int[] aDataInds)" +
      " not implemented");
  }

  /**
   * Scores each row on its own, with no auxiliary dataset.
   */
  public CClusterData[] applyPredictor(float[][] aData)
      throws EThreadStopped {
    CClusterData[] result = new CClusterData[aData.length];
    for (int i = 0; i < aData.length; i++) {
      result[i] = applyPredictor(aData[i], (CDataset) null);
    }
    return result;
  }

  public CClusterData applyPredictor(CDataset aDataset, int aRowInd,
                                     CDataset aux) throws EThreadStopped {
    // When an auxiliary dataset is given, the row at the same index is read from it instead of
    // from aDataset.
    CDataset logDataset = aux;
    if (logDataset == null) {
      return applyPredictor(aDataset.getRow(aRowInd), (CDataset) null);
    }
    else {
      return applyPredictor(logDataset.getRow(aRowInd), logDataset);
    }
  }

  /**
   * Sums a log Gaussian density without its constant term, -0.5*((x-m)/s)^2 - ln s, over every
   * inclusive range of aRows and the selected features, using each row's class in ca. With x=3,
   * m=1 and s=2 the term is -0.5 - ln 2 ≈ -1.19. A null aRows is replaced by a group built from
   * the training row count.
   */
  double getLikelihood(CGroup aRows, CClassAssignments ca) {
    if (aRows == null) {
      aRows = new CGroup(fTrnDataset.getNumRows());
    }
    int numPanels = aRows.getNumGroups();
    double like = 0.0;
    for (int p = 0; p < numPanels; p++) {
      int rowStart = aRows.getGroupStart(p);
      int rowEnd = aRows.getGroupEnd(p);
      for (int i = rowStart; i <= rowEnd; i++) {
        float[] dataVec = fTrnDataset.getRow(i);
        for (int k = 0; k < fActNumFeatures; k++) {
          int fInd = fFeatureInds[k];
          float x = dataVec[fInd];
          int c = ca.getClassID(i);
          float m1 = fFeatureMeans[c][fInd];
          float s1 = fFeatureStds[c][fInd];
          if (s1 < 1) {
            s1 = 1;
          }
          double term1 = -0.5 * Math.pow((x - m1)/s1, 2);
          double term2 = Math.log(s1);
          like += (term1 - term2);
        }
      }
    }
    return like;
  }

  /**
   * Tries every binary class assignment of the given rows, rebuilding the
   * predictor each time, and keeps the assignment with the highest likelihood.
   */
  public CClusterData applyPredictor(CGroup aRows,
      CDataset logDataset) throws EThreadStopped {
    int numRows = aRows.getNumItems();
    // Only labels 0 and 1 are tried, giving 2^n patterns for n rows, each needing a full rebuild;
    // 3 rows mean 8 builds. The pattern starts all zeros, and CMJAUtil.nextBinarySubset advances
    // it.
    int numSubsets = (int)Math.pow(2, numRows);
    int[] missingAssignments = new int[numRows];
    CGroup allRows = new CGroup(fTrnDataset.getNumRows());
    CClassAssignments ca = new CClassAssignments(fTrnAssignments);
    double maxLike = Double.NEGATIVE_INFINITY;
    int[] optAssignments = new int[numRows];
    System.out.print("Likelihoods: ");
    for (int i = 0; i < numSubsets; i++) {
      ca.setClassIDs(missingAssignments, aRows);
      // Each pass overwrites the model fields, so after the loop they reflect the last pattern
      // tried, not the best one.
      _buildPredictor(allRows, ca, null);
      double like = getLikelihood(allRows, ca);
      System.out.print(" " + like);
      // The strict comparison keeps the earliest pattern when likelihoods tie.
      if (like > maxLike) {
        maxLike = like;
        for (int j = 0; j < missingAssignments.length; j++) {
          optAssignments[j] = missingAssignments[j];
        }
      }
      CMJAUtil.nextBinarySubset(missingAssignments);
    }
    System.out.println();
    System.out.print("Optimal Missing Assignments: ");
    for (int j = 0; j < missingAssignments.length; j++) {
      System.out.print(" " + optAssignments[j]);
    }
    System.out.println();

    CClusterData result = new CClusterData();
    // Only the first row's best label is returned, with confidence fixed at 1.
    result.setClassID(optAssignments[0]);
    result.setConf((float) 1.0);

    return result;
  }

  /**
   * Labels each row of aGroup by transduction on its own; in k-fold the other held-out rows keep
   * their classes while it runs.
   */
  public CClusterData[] applyPredictor(CDataset aDataset, CGroup aGroup, String[] aLabels) throws EThreadStopped {
    CClusterData[] result = new CClusterData[aGroup.getNumItems()];
    int curInd = 0;
    for (CGroup.Iterator ii = aGroup.begin(); ii.hasNext(); curInd++) {
      int i = ii.nextInd();
      // Each row gets its own one-row group, so every row costs two rebuilds. The result records
      // the row index as its data ID.
      result[curInd] = applyPredictor(new CGroup(new int[] {i}), (CDataset) null);
      result[curInd].setDataID(i);
    }
    return result;
  }

  public CClusterData applyPredictor(float[] dataVec, CDataset logDataset) throws EThreadStopped {
    // For each class, sums the log densities of the selected features, with deviations below 1
    // raised to 1.
    double[] scores = new double[fNumClasses];
    for (int i = 0; i < fActNumFeatures; i++) {
      int fInd = fFeatureInds[i];
      float x = dataVec[fInd];
      for (int c = 0; c < fNumClasses; c++) {
        float m1 = fFeatureMeans[c][fInd];
        float s1 = fFeatureStds[c][fInd];
        if (s1 < 1) {
          s1 = 1;
        }
        double log_px_c = -0.5 * Math.pow( (x - m1) / s1, 2) - Math.log(s1);
        scores[c] += log_px_c;
      }
    }
    double maxScore = Double.NEGATIVE_INFINITY;
    double sumScores = 0;
    int maxInd = -1;
    // Picks the highest score, with the earliest class winning ties. Confidence is maxScore
    // divided by the sum of scores, so scores of -2 and -6 give -2/-8 = 0.25. With no selected
    // features every score is 0 and class 0 is chosen.
    for (int cInd = 0; cInd < fNumClasses; cInd++) {
      sumScores += scores[cInd];
      if (scores[cInd] > maxScore) {
        maxScore = scores[cInd];
        maxInd = cInd;
      }
    }
    CClusterData result = new CClusterData();
    result.setClassID(maxInd);
    result.setConf( (float) (maxScore / sumScores));

    return result;
  }
}
