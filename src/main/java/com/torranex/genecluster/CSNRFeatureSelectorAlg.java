package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.log4j.Category;

/**
* A feature selector algorithm based on the signal to noise ratio.
*
* The features for a class are selected based on:
*
* (Mean_ClassA - Mean_ClassB)
* --------------------------
* (Std_ClassA  + Std_ClassB)
*
* Feature selection can be done by comparing phenotypes against one another, or comparing each against the average
*
*/
public class CSNRFeatureSelectorAlg
  extends CFeatureSelectorAlgImp
  implements Serializable
{
  static final long serialVersionUID = -1945036196319943642L;

  // our category
  transient static Category fCat = Category.getInstance( CSNRFeatureSelectorAlg.class);

  // pointer to data set that we are analyzing
  CDataset fDataset;

  // the class assignments
  CClassAssignments fAssignments;

  // pointer to matrix summary
  CMatrixSummary fMatrixSummary;

  // cluster that the cached weights are based on
  CGroup fComplementRows = null;
  CGroup fPairRows = null;

  // the maximum number of features in this dataset
  int fMaxFeatures;

  // the number of phenotypes
  int fNumClasses;

  // the phenotype complement Means / Std.Deviation. This is the average of all other classes
  // For example if there was three classes  X, Y and Z and the complement of Z is desired, then
  // it is the average of classes X and Y weighted by their class counts.
  float[ /*numClasses*/] [ /*numVectors*/] fOtherMeans;
  float[ /*numClasses*/] [ /*numVectors*/] fOtherStds;

  // the phenotype complement weights and indices. Used to find significance genes
  // by comparing each individual phenotype against the average
  float[ /*numClasses*/] [ /*numVectors*/] fComplementWeights;
  int[ /*numClasses*/] [ /*numVectors*/] fComplementInds;

  // the number of class pairs
  int fNumPairs;

  // the phenotype pair weights and indices
  // Since the number of phenotypes is assumed to be small, we can iterate
  // through all possible phenotype pairs.
  float[ /*numPairs*/] [ /*numVectors*/] fPairWeights;
  int[ /*numPairs*/] [ /*numVectors*/] fPairInds;

  // the best absolute weight of each feature across all classes,
  // and the feature indices sorted by that weight
  float[ /*numVectors*/] fAbsBestWeights;
  int[ /*numVectors*/] fAbsBestInds;

  // the algorithm used to estimate the class - Mean / Median
  int fClassEstimate;

  // compute and use t-test
  boolean fTtest = false;
  
  // constants used to determine how to compute classes
  public static final int kMean = 0;
  public static final int kMedian = 1;

  // true to enable debugging output
  static boolean DEBUG = false;

  // for custom ranks
  int fCustomInds[];
  float fCustomScores[];

  // scratch buffer used for building strings
  StringBuffer fBuf = new StringBuffer( 1024);

  static final char kGctDelim = '\t';

  public CSNRFeatureSelectorAlg( CSNRFeatureSelectorAlg aFsAlg) {
    this( aFsAlg.fDataset, aFsAlg.fAssignments, aFsAlg.fRankMethod, aFsAlg.fBalanceMethod, aFsAlg.fClassEstimate);
    this.fTtest = aFsAlg.fTtest;
  }

  /**
   * default constructor ranks each class against its complement, balancing extreme values on both sides
   */
  CSNRFeatureSelectorAlg( CDataset d, CClassAssignments ca) {
    this( d, ca, 1, 0, CSNRFeatureSelectorAlg.kMean);
  }

  /**
   * Constructor to choose the rank method
   *
   * Features are balanced on both sides
   */
  CSNRFeatureSelectorAlg( CDataset d, CClassAssignments ca, int aRankMethod) {
    this( d, ca, aRankMethod, 0, CSNRFeatureSelectorAlg.kMean);
  }

  CSNRFeatureSelectorAlg( CDataset d, CClassAssignments ca, int aRankMethod, int aBalanceMethod) {
    this( d, ca, aRankMethod, aBalanceMethod, CSNRFeatureSelectorAlg.kMean);
  }

  /**
   * Constructor to choose the rank method, how to balance positive and negative weighted
   * features and how to estimate the class
   */
  CSNRFeatureSelectorAlg( CDataset d, CClassAssignments ca, int aRankMethod, int aBalanceMethod, int aClassEstimate) {
    fRankMethod = aRankMethod;
    fBalanceMethod = aBalanceMethod;
    fClassEstimate = aClassEstimate;

    // do some caching of some quantities that can be used between all calls
    fDataset = d;
    fAssignments = ca;
    fMatrixSummary = new CMatrixSummary( fDataset);
    fMaxFeatures = d.getNumCols();
    fNumClasses = ca.getNumClasses();
    // Number of unordered class pairs, n*(n-1)/2. For example 4 classes give 6 pairs, and 2
    // classes give 1 pair.
    fNumPairs = fNumClasses * (fNumClasses - 1) / 2;

    // allocate some storage for features
    fAbsBestWeights = new float[fMaxFeatures];
    fAbsBestInds = new int[fMaxFeatures];
  }

  /**
   * make a deep copy for cloning
   */
  public IFeatureSelectorAlg deepClone( CDataset d, CClassAssignments ca) {
    CSNRFeatureSelectorAlg newAlg = new CSNRFeatureSelectorAlg(d, ca, this.fRankMethod, this.fBalanceMethod, this.fClassEstimate);
    if( this.fAbsBestInds != null)
    { newAlg.fAbsBestInds = this.fAbsBestInds.clone(); }

    if( this.fAbsBestWeights != null)
    { newAlg.fAbsBestWeights = this.fAbsBestWeights.clone(); }

    if( this.fComplementInds != null)
    { newAlg.fComplementInds = copyRows( this.fComplementInds); }

    if( this.fComplementRows != null)
    { newAlg.fComplementRows = new CGroup( this.fComplementRows); }

    if( this.fComplementWeights != null)
    { newAlg.fComplementWeights = copyRows( this.fComplementWeights); }

    if( this.fCustomInds != null)
    { newAlg.fCustomInds = this.fCustomInds.clone(); }

    if( this.fCustomScores != null)
    { newAlg.fCustomScores = this.fCustomScores.clone(); }

    if( this.fOtherMeans != null)
    { newAlg.fOtherMeans = this.fOtherMeans.clone(); }

    if( this.fOtherStds != null)
    { newAlg.fOtherStds = this.fOtherStds.clone(); }

    if( this.fPairInds != null)
    { newAlg.fPairInds = copyRows( this.fPairInds); }

    if( this.fPairRows != null)
    { newAlg.fPairRows = new CGroup( this.fPairRows); }

    if( this.fPairWeights != null)
    { newAlg.fPairWeights = copyRows( this.fPairWeights); }

    newAlg.fTtest = this.fTtest;

    return newAlg;
  }

  /** copy a table including its rows */
  private static int[][] copyRows( int[][] a) {
    int[][] r = new int[a.length][];
    for( int i = 0; i < a.length; i++) {
      r[i] = (a[i] == null) ? null : a[i].clone();
    }
    return r;
  }

  /** copy a table including its rows */
  private static float[][] copyRows( float[][] a) {
    float[][] r = new float[a.length][];
    for( int i = 0; i < a.length; i++) {
      r[i] = (a[i] == null) ? null : a[i].clone();
    }
    return r;
  }

  private void writeObject( ObjectOutputStream out) throws IOException {
    System.out.println( "Serializing: " + getClass());

    // use automatic serialization to dump most objects
    out.defaultWriteObject();
  }

  private void readObject( ObjectInputStream in) throws IOException, ClassNotFoundException {
    System.out.println( "Deserializing: " + getClass());

    // use automatic deserialization to regenerate most objects
    in.defaultReadObject();
  }

  /**
   * return the selected class for the phenotype - Mean / Median
   */
  public int getClassEstimate() {
    return fClassEstimate;
  }

  /**
   * allow internal access to the data so that the algorithm can compute
   * any required sorts, etc. on the data.
   *
   * This is a package protected method intended for testing of fDataset
   */
  CDataset getDataset() {
    return fDataset;
  }

  /**
   * Set the dataset to be used by the feature selector algorithm
   */
  public void setDataset( CDataset d) {

    if( d != fDataset) {

      fDataset = d;
      fMatrixSummary = new CMatrixSummary( fDataset);
      fMaxFeatures = d.getNumCols();
      fAbsBestWeights = new float[fMaxFeatures];
      fAbsBestInds = new int[fMaxFeatures];

      // erase all other cached values
      fComplementWeights = null;
      fComplementRows = null;
      fPairWeights = null;
      fPairRows = null;
    }
  }

  /**
   * Set a new set of class assignments for the feature selector algorithm to use
   */
  public void setClassAssignments( CClassAssignments ca) {
    if( ca != fAssignments) {
      fAssignments = ca;
      fNumClasses = ca.getNumClasses();
      fNumPairs = fNumClasses * (fNumClasses - 1) / 2;

      // clear out the old complement and pair data since it won't match the new data
      fComplementWeights = null;
      fComplementRows = null;
      fPairWeights = null;
      fPairRows = null;
    }
  }

  /**
   * allow internal access to the class assignments so that the algorithm can compute
   * any required sorts, etc. on the data.
   *
   * This is a package protected method intended for testing
   */
  CClassAssignments getClassAssignments() {
    return fAssignments;
  }

  /** return the number of features in the dataset. */
  public int getMaxFeatures() {
    return fMaxFeatures;
  }

  /**
   * Get the ind of the Nth most descriminatory feature.
   */
  public int getNthFeatureInd( int n) {
    return fAbsBestInds[n];
  }

  /**
   * return an array containing the  most descriminatory features
   */
  public int[] getFeatureInds() {
    return fAbsBestInds;
  }

  /**
   * Get the weight used to score the Nth most descriminatory feature.
   */
  public float getNthFeatureScore( int n) {
    // fAbsBestWeights is indexed by feature, not by rank, so the rank is first mapped to a feature
    // index.
    return this.fAbsBestWeights[this.getNthFeatureInd( n)];
  }

  /**
   * Not supported; always returns null.
   */
  public float[] getFeatureScores() {
    // Callers must handle null. The per-rank scores are available through getNthFeatureScore.
    return null;
  }

  /**
   * Return the feature inds of a class ranked against its complement.
   * The most powerful features occur first.
   */
  public int[] getComplementInds( int classInd) {
    return fComplementInds[classInd];
  }

  /**
   * Return the weights used to rank the complements.
   */
  public float[] getComplementScores( int classInd) {
    return fComplementWeights[classInd];
  }

  /**
   * Get the Nth best complement ind for the given class index
   *
   * If c2 is -11, the ranking of class c1 is used; otherwise the ranking
   * of class c2 is read from the end.
   */
  public int getNthComplementInd( int n, int c1, int c2) {
    int ind = 0;

    if( c2 == -11) {
      ind = getComplementInds( c1)[n];
    }
    else {
      // With a second class given, the ranking of c2 is read from its far end. After the
      // descending sort, that gives c2's most negative weights first.
      ind = getComplementInds( c2)[fMaxFeatures - n - 1];
    }

    return ind;
  }

  /**
   * Get the score for the Nth best complement ind for the given
   * class index
   */
  public float getNthComplementScore( int n, int c1, int c2) {
    float score = 0;

    if( c2 == -11) {
      score = getComplementScores( c1)[n];
    }
    else {
      score = getComplementScores( c2)[fMaxFeatures - n - 1];
    }

    return score;
  }

  /**
   * The permutation ind is not computed; this always returns 5.
   */
  int getComplementPermutationInd( int classInd, float sig) {
    CMJAUtil.logWarning( getClass() + "#getComplementPermutationInd FIXME this returns 5 no matter what!");
    return 5;
  }

  /**
   * get the nth ranking feature ind for the given class pair.
   *
   * If c1 is greater than c2, the ranking is read from the end.
   */
  public int getNthPairInd( int n, int c1, int c2) {

    // fetch the relative feature inds
    int featureInds[] = getPairInds( c1, c2);
    int ind = 0;

    if( c1 < c2) {
      ind = featureInds[n];
    }
    else {
      // The pair table stores weights only for c1 < c2. For the reversed order, the sign of the
      // weight flips, so the ranking is read from the end instead.
      ind = featureInds[fMaxFeatures - n - 1];
    }

    return ind;
  }

  /**
   * Return the ranks corresponding to the feature weights.
   */
  public int[] getPairInds( int c1, int c2) {
    int pairInd = this.getPairInd( c1, c2);
    return fPairInds[pairInd];
  }

  /**
   * get the nth ranking class pair weight.
   */
  public float getNthFeatureScore( int n, int c1, int c2) {
    return this.getNthPairScore( n, c1, c2);
  }

  /**
   * get the nth ranking class pair weight.
   *
   * If c1 is greater than c2, the ranking is read from the end.
   */
  public float getNthPairScore( int n, int c1, int c2) {
    float result = 0.0f;

    // fetch the relative feature inds
    float featureScores[] = getPairScores( c1, c2);

    if( c1 < c2) {
      result = featureScores[n];
    }
    else {
      result = featureScores[fMaxFeatures - n - 1];
    }

    return result;
  }

  /**
   * Return the weights for the given class pair.
   */
  public float[] getPairScores( int c1, int c2) {
    int pairInd = this.getPairInd( c1, c2);

    return fPairWeights[pairInd];
  }

  /**
   * Return the median features for the requested rows
   */
  public float[][] getMedianTable( CGroup aRows) {
    return fMatrixSummary.getColMediansByClass( fAssignments, aRows);
  }

  /**
   * Return the mean of the features across the requested rows.
   */
  public float[][] getMeanTable( CGroup aRows) {
    return fMatrixSummary.getColMeansByClass( fAssignments, aRows);
  }

  /**
   * Get the standard deviation of the features across the requested rows.
   */
  public float[][] getStdTable( CGroup aRows) {
    return fMatrixSummary.getColStdsByClass( fAssignments, aRows);
  }

  /**
   * return the last means computed. This is package protected since this is used for testing.
   */
  float[][] getMeanTable() {
    // Prefers the rows of the last pair ranking and falls back to the complement rows. If neither
    // has run, null is passed on.
    CGroup aRows = fPairRows;

    if( aRows == null)
    { aRows = fComplementRows; }

    return getMeanTable( aRows);
  }

  /*
   * return the last std dev computed. This is package protected since this is used for testing.
   */
  float[][] getStdTable() {
    CGroup aRows = fPairRows;

    if( aRows == null)
    { aRows = fComplementRows; }

    return getStdTable( aRows);
  }

  /*
   * return the last complement means computed. This is package protected since this is used for testing.
   */
  float[][] getComplementMeanTable() {
    return fOtherMeans;
  }

  /*
   * return the last complement std dev computed. This is package protected since this is used for testing.
   */
  float[][] getComplementStdTable() {
    return fOtherStds;
  }

  /** returns an array of mean vector values for the given class. This is package protected for testing */
  float[] getMeanArr( int cInd) {
    return getMeanTable()[cInd];
  }

  /** returns an array of std dev vector values for the given class. This is package protected for testing */
  float[] getStdArr( int cInd) {
    return getStdTable()[cInd];
  }

  /**
   * Return the class pair ind for the given class indices
   *
   * This package protected for testing
   */
  int getPairInd( int c1, int c2) {

    // make sure c1 is the smaller index
    if( c2 < c1) {
      final int tmp = c2;
      c2 = c1;
      c1 = tmp;
    }

    // Maps the unordered pair (c1 < c2) to a row of the pair tables, laid out as
    // (0,1),(0,2),...,(1,2),... For example with 4 classes, (0,1)->0, (0,3)->2, (1,2)->3 and
    // (2,3)->5. The result always lies in 0..fNumPairs-1 for distinct valid classes; c1 == c2 has
    // no slot of its own and lands on a neighbouring pair.
    return (int)(0.5 * c1 * (2 * fNumClasses - c1 - 3) + c2 - 1);
  }

  /**
   * Compute the SNR weight for the two features
   */
  float computeWeight( float m1, float m2, float s1, float s2) {

    // fix the step size
    s1 = CMJAUtil.fixStdDev( s1, m1);
    s2 = CMJAUtil.fixStdDev( s2, m2);

    // this would be the one sided SNR
    float minS = s2;
    if( s1 < s2) {
      minS = s1;
    }

    // this corresponds to the two sided SNR
    return (m1 - m2) / (s1 + s2);
  }
  
  /**
   * Compute the t statistic with separate variances for the two groups
   */
  float computeWeightTTest( float m1, float m2, float s1, float s2, int n1, int n2){
        // fix the step size
    s1 = CMJAUtil.fixStdDev( s1, m1);
    s2 = CMJAUtil.fixStdDev( s2, m2);

    // this would be the one sided SNR
    float minS = s2;
    if( s1 < s2) {
      minS = s1;
    }
    
    float numr = m1 - m2;
    // Welch's denominator is sqrt(s1^2/n1 + s2^2/n2). For example s1 = s2 = 2 with n1 = n2 = 4
    // gives sqrt(1 + 1), about 1.414. A count of zero makes this infinite or NaN.
    float denr = (float)Math.sqrt((s1*s1/n1) + (s2*s2/n2));

    return numr / denr;
      
  }
  
  /**
   * choose whether to use t-test
   */
  void setTTest( boolean dottest){
    fTtest = dottest;
  }
  boolean isTTest() { return fTtest; }

  /**
   * Sort the inds by weight so that the smallest value occurs at position 0
   */
  void sortFeatures( int[] aInds, float[] aWeights) {

    // create the 1..numCols list
    CVector.iota( aInds);

    // then sort the indices by weight
    CArrays.indexSort( aInds, aWeights);

    // do a sanity check on the ordering
    int counter = 0;
    // Only fMaxFeatures entries are checked, so both arrays must be at least that long. Any
    // out-of-order pair aborts with an IllegalStateException, after the arrays are dumped.
    for( int i = 1; i < fMaxFeatures; i++) {
      if( aWeights[aInds[i]] < aWeights[aInds[i - 1]]) {
        CPredictorAlgImp.dumpArrays( i, counter, aWeights, aInds);
        throw new IllegalStateException( "while sorting later element is less than earlier");
      }
    }
  }

  /**
   * Throws an UnsupportedOperationException since it hasn't been implemented
   */
  public void createListByAbsolute( CGroup aRows) {
    throw new UnsupportedOperationException( getClass() + "#createListByAbsolute " + " not implemented");
  }

  /**
   * Throws an UnsupportedOperationException since it hasn't been implemented
   */
  public void createListByComplements( CGroup aRows) {
    throw new UnsupportedOperationException( getClass() + "#createListByComplements " + " not implemented");
  }

  /**
   * Throws an UnsupportedOperationException since it hasn't been implemented
   */
  public void createListByPairs( CGroup aRows) {
    throw new UnsupportedOperationException( getClass() + "#createListByPairs " + " not implemented");
  }

  /**
   * Rank the features of each class against the complement of that class
   * (all other classes), and rank all features by their best absolute weight.
   *
   * Throws an IllegalStateException if the weights for the given rows are already cached.
   */
  public void rankFeaturesByComplements( CGroup aRows, IRunnableAlg ra) throws EThreadStopped {
    fFinePercent = 0.0;

    // Unlike rankFeaturesByPairs, a repeat call on the same cached rows throws instead of
    // returning. A null aRows counts as a repeat once any rows are cached. Callers must change
    // rows, or reset them through setDataset or setClassAssignments, before ranking again.
    if( (aRows != null && aRows == fComplementRows) || (aRows == null && fComplementRows != null)) {
      fCat.debug( "CSNRFeatureSelectorAlg::rankFeaturesByComplements returning early");
      throw new IllegalStateException( "(aRows == fComplementRows) is " + (aRows == fComplementRows)
              + " or (aRows == null && fComplementRows != null) is" + (aRows == null && fComplementRows != null));
    }

    CClassAssignments ca = fAssignments;
    CMatrixSummary ms = fMatrixSummary;

    // make sure the data is loaded
    fDataset.getData();

    // get the dimensions
    int numRows = fDataset.getNumRows();
    int numCols = fDataset.getNumCols();

    // if no rows have been selected, then default to all rows
    if( aRows == null) {
      aRows = new CGroup( numRows);
    }

    // cache the rows that the weights are based on
    fComplementRows = aRows;
    int numData = aRows.getNumItems();

    // get the class statistics for the specified rows
    int[] classCounts = ca.getClassCounts( aRows);
    float[][] featureMeans = ms.getColMeansByClass( ca, aRows);
    float[][] featureStds = ms.getColStdsByClass( ca, aRows);
    float[][] sumSquares = ms.getSumSquaresByClass( ca, aRows);

    // compute the complement mean and std dev of each class from the other classes
    fOtherMeans = new float[fNumClasses][fMaxFeatures];
    fOtherStds = new float[fNumClasses][fMaxFeatures];
    for( int c1 = 0; c1 < fNumClasses; c1++) {
      float[] otherMeans = fOtherMeans[c1];
      float[] otherVars = fOtherStds[c1];

      for( int c2 = 0; c2 < fNumClasses; c2++) {
        if( c2 != c1) {
          float[] tmpMeans = featureMeans[c2];
          int numC = classCounts[c2];
          for( int k = 0; k < fMaxFeatures; k++) {
            // Means are weighted by class count here and divided by the complement size below. For
            // example class means of 2 and 5 over 3 and 1 rows give (6 + 5) / 4 = 2.75.
            otherMeans[k] += tmpMeans[k] * numC;
            // Per-class sums of squares are added as they are, so the complement spread is
            // computed from the pooled rows, not by averaging the class std devs.
            otherVars[k] += sumSquares[c2][k];
          }
        }
      }

      notifyListeners( 1);
      CThreads.checkRunState();
      Thread.yield();

      // The complement size is every selected row outside class c1. If c1 holds every selected row
      // this is zero, and the float divisions below give infinity or NaN rather than an exception.
      float norm = (float)numData - classCounts[c1];
      for( int k = 0; k < fMaxFeatures; k++) {
        otherMeans[k] /= norm;
        // fOtherStds is filled with variance sums first and overwritten here with the std dev. So
        // this array only holds std devs once the loop for c1 has finished.
        otherVars[k] = CMath.biasedStd( otherVars[k], otherMeans[k], numData - classCounts[c1]);
      }

      // fFinePercent goes up by 0.1 across all classes here, 0.1 after the stats, 0.1 after the
      // weights, 0.2 after the absolute sort and 0.1 across the class sorts. That totals 0.6; the
      // value is then set to 1.0 at the end.
      fFinePercent += 0.1 / fNumClasses;
      notifyListeners( 1);
      CThreads.checkRunState();
      Thread.yield();
    }

    // use medians instead of means if requested
    if( fClassEstimate == CSNRFeatureSelectorAlg.kMedian) {
      // Medians replace only the centre estimates. The std devs stay the mean-based ones computed
      // above, so a median run still divides by the ordinary spread.
      featureMeans = ms.getColMediansByClass( ca, aRows);
      fOtherMeans = ms.getColComplementMediansByClass( ca, aRows);
    }

    // with two classes, each class is the complement of the other
    if( fNumClasses == 2) {
      if( !Arrays.equals( featureMeans[0], fOtherMeans[1])) {
        throw new IllegalStateException( "rankFeaturesByComplements(): **Error Means 0**");
      }
      if( !Arrays.equals( featureMeans[1], fOtherMeans[0])) {
        throw new IllegalStateException( "rankFeaturesByComplements() **Error Means 1**");
      }
      if( !CVector.equals( featureStds[0], fOtherStds[1], 0.001F)) {
        throw new IllegalStateException( "rankFeaturesByComplements() **Error Stds 0**");
      }
      if( !CVector.equals( featureStds[1], fOtherStds[0], 0.001F)) {
        throw new IllegalStateException( "rankFeaturesByComplements() **Error Stds 1**");
      }
    }

    fFinePercent += 0.1;
    notifyListeners( 1);
    CThreads.checkRunState();
    Thread.yield();

    if( fComplementWeights == null) {
      fComplementWeights = new float[fNumClasses][fMaxFeatures];
      fComplementInds = new int[fNumClasses][fMaxFeatures];
    }

    // set the relative list to the minimum value
    Arrays.fill( fAbsBestWeights, Float.NEGATIVE_INFINITY);

    // compute the weights
    for( int k = 0; k < numCols; k++) {

      // for each class, compute the weight vs. the complement
      for( int c1 = 0; c1 < fNumClasses; c1++) {
        float m1 = featureMeans[c1][k];
        float m2 = fOtherMeans[c1][k];
        float s1 = featureStds[c1][k];
        float s2 = fOtherStds[c1][k];
        float weight = 0;
        if (fTtest){
          int othern =0;
          for(int t = 0; t < fNumClasses; t ++){
            // The t statistic needs the complement's row count, which is the sum of every other
            // class's count.
            if (t != c1) // in case there are more than two classes
              othern=othern+classCounts[t];
            }
        weight = computeWeightTTest(m1, m2, s1, s2, classCounts[c1], othern);
         }
        else weight = computeWeight(m1, m2, s1, s2);

        fComplementWeights[c1][k] = weight;

        // need to record the feature as most powerful if any class has this as most powerful
        if( Math.abs( weight) > fAbsBestWeights[k]) {
          fAbsBestWeights[k] = Math.abs( weight);
        }
      }
    }

    fFinePercent += 0.1;
    notifyListeners( 1);
    CThreads.checkRunState();
    Thread.yield();

    // Sort the absolute values, so that the best features regardless of which class can be identified
    this.sortFeatures( fAbsBestInds, fAbsBestWeights);

    // greatest value should occur at position zero
    CMath.reverse( fAbsBestInds);

    fFinePercent += 0.2;
    notifyListeners( 1);
    CThreads.checkRunState();
    Thread.yield();

    // for each class, sort the feature weights
    for( int cInd = 0; cInd < fComplementWeights.length; cInd++) {
      fFinePercent += 0.1 / fComplementWeights.length;
      this.sortFeatures( fComplementInds[cInd], fComplementWeights[cInd]);
      // After reversing, the strongest positive weight for the class comes first and the strongest
      // negative weight comes last. The two-sided selection and the c2 branch of
      // getNthComplementInd both depend on that.
      CMath.reverse( fComplementInds[cInd]);
      notifyListeners( 1);
      CThreads.checkRunState();
      Thread.yield();
    }

    fFinePercent = 1.0;
  }

  /**
   * Compute the feature weights of each class pair for the given rows,
   * and sort the absolute and pair rankings. Returns early if the rows are already cached.
   */
  public void rankFeaturesByPairs( CGroup aRows, IRunnableAlg ra) throws EThreadStopped {

    // A repeat call on the same cached rows returns quietly here, while rankFeaturesByComplements
    // throws in the same case.
    if( (aRows != null && aRows == fPairRows) || (aRows == null && fPairRows != null)) {
      return;
    }

    CMatrixSummary ms = fMatrixSummary;

    // make sure the data is loaded
    fDataset.getData();

    // get the dimensions
    int numRows = fDataset.getNumRows();
    int numCols = fDataset.getNumCols();

    // if no rows have been selected, then default to all rows
    if( aRows == null) {
      aRows = new CGroup( numRows);
    }

    // cache the rows that the weights are based on
    fPairRows = aRows;

    // get the class counts for the specified rows
    int[] classCounts = fAssignments.getClassCounts( aRows);

    // get the base table for the complement values

    float featureMeans[][] = null;
    if( fClassEstimate == CSNRFeatureSelectorAlg.kMedian) {
      featureMeans = ms.getColMediansByClass( fAssignments, aRows);
    }
    else {
      featureMeans = ms.getColMeansByClass( fAssignments, aRows);
    }

    float[][] featureStds = ms.getColStdsByClass( fAssignments, aRows);

    if( fPairWeights == null) {
      fPairWeights = new float[fNumPairs][fMaxFeatures];
      fPairInds = new int[fNumPairs][fMaxFeatures];
    }

    // set the relative list to the minimum value
    Arrays.fill( fAbsBestWeights, Float.NEGATIVE_INFINITY);

    // compute the weights
    for( int k = 0; k < numCols; k++) {

      // for each class pair, compute the weight of the first class vs. the second
      int pairInd = 0;
      for( int c1 = 0; c1 < fNumClasses; c1++) {
        for( int c2 = c1 + 1; c2 < fNumClasses; c2++, pairInd++) {
        float m1 = featureMeans[c1][k];
        float m2 = featureMeans[c2][k];
        float s1 = featureStds[c1][k];
        float s2 = featureStds[c2][k];
        float weight = 0;
        if (fTtest)
          weight = computeWeightTTest(m1, m2, s1, s2, classCounts[c1], classCounts[c2]);
        else weight = computeWeight(m1, m2, s1, s2);
        fPairWeights[pairInd][k] = weight;

        // need to record the feature as most powerful if any class has this as most powerful
        if( Math.abs( weight) > fAbsBestWeights[k]) {
          fAbsBestWeights[k] = Math.abs( weight);
        }
        }
      }
    }

    // Sort the relative values, so that the best features regardless of which sample can be identified
    this.sortFeatures( fAbsBestInds, fAbsBestWeights);

    // greatest positive value should occur at position zero
    CMath.reverse( fAbsBestInds);
    
    

    // for each class pair, sort the feature weights
    for( int pairInd = 0; pairInd < fPairWeights.length; pairInd++) {
      this.sortFeatures( fPairInds[pairInd], fPairWeights[pairInd]);
      CMath.reverse( fPairInds[pairInd]);
    }
  }
  
  
  /**
   * Select the most extreme features on both sides of the ranking for a class
   */
  void selectTwoSided( int aNumFeatures, int aClassInd, int aClassInds[][ /*numClasses*/], float aClassWeights[][ /*numClasses*/],
          int aFeatureInds[], float aFeatureWeights[]) {

    int curInd = 0;
    int maxFeatures = fDataset.getNumCols();
    // Half the request is taken from each end of the ranking. For example 5 features take ranks 0
    // and 1 from the top, the last two from the bottom, and then one more.
    int featuresPerSide = aNumFeatures / 2;
    int targetInd;

    // pick the most extrem features on both sides and store them
    for( int i = 0; i < featuresPerSide; i++) {
      // The two ends must not meet. If they cross, the same feature would be picked from both
      // sides.
      Assert.asssert( i < maxFeatures - i - 1);

      targetInd = aClassInds[aClassInd][i];
      aFeatureInds[curInd] = targetInd;
      aFeatureWeights[curInd] = aClassWeights[aClassInd][targetInd];
      curInd++;

      targetInd = aClassInds[aClassInd][maxFeatures - i - 1];
      aFeatureInds[curInd] = targetInd;
      aFeatureWeights[curInd] = aClassWeights[aClassInd][targetInd];
      curInd++;
    }

    // if the number of features is odd, add the stronger of the next candidates on either side
    int tmpInd = 0;
    if( !CMath.isEven( aNumFeatures)) {
      // An odd request adds the next feature from whichever side has the larger absolute weight.
      // On a tie the low side wins.
      if( Math.abs( aClassWeights[aClassInd][aClassInds[aClassInd][featuresPerSide]])
              > Math.abs( aClassWeights[aClassInd][aClassInds[aClassInd][maxFeatures - featuresPerSide - 1]])) {
        tmpInd = featuresPerSide;
      }
      else {
        tmpInd = maxFeatures - featuresPerSide - 1;
      }

      targetInd = aClassInds[aClassInd][tmpInd];
      aFeatureInds[curInd] = targetInd;
      aFeatureWeights[curInd] = aClassWeights[aClassInd][targetInd];
      curInd++;
    }
  }
  
  /**
   * Select features with the highest absolute values
   */
  void selectMagnitude( int aNumFeatures, int aClassInd, int aClassInds[][ /*numClasses*/], float aClassWeights[][ /*numClasses*/],
          int aFeatureInds[], float aFeatureWeights[]) {

    int maxFeatures = fDataset.getNumCols();
    int fInd;
    float fWeight;

    // walk inwards from both ends of the ranking
    int highFeatureInd = 0;
    int lowFeatureInd = maxFeatures - 1;
    int curInd = 0;

    // Two pointers walk inwards, each step taking the end with the larger magnitude. This gives a
    // list ordered by |weight| as long as the ranking is sorted. It stops early once the pointers
    // cross, which leaves trailing zeros in the output arrays.
    for (; curInd < aNumFeatures && highFeatureInd <= lowFeatureInd; curInd++){

      // get the values for the high features
      int f1 = aClassInds[aClassInd][highFeatureInd];
      float w1 = aClassWeights[aClassInd][f1];

      // get the values for the low features
      int f2 = aClassInds[aClassInd][lowFeatureInd];
      float w2 = aClassWeights[aClassInd][f2];

      // take the feature with the larger magnitude
      if( Math.abs( w1) > Math.abs( w2)) {
        fInd = f1;
        fWeight = w1;
        highFeatureInd++;
      }
      else {
        fInd = f2;
        fWeight = w2;
        lowFeatureInd--;
      }

      // copy the features into the return arrays
      if (fWeight == 0) System.out.println("Feature: " + fInd + " has 0 weight");
      aFeatureInds[curInd] = fInd;
      aFeatureWeights[curInd] = fWeight;
    }
  }
  
  /**
   * Select features for a particular class
   */
  void selectClassFeatures( int aNumFeatures, int aClassInd, int aClassInds[][ /*numClasses*/], float aClassWeights[][ /*numClasses*/],
          int aFeatureInds[], float aFeatureWeights[]) {

    // balance method 0 is two sided, 1 is by magnitude
    if( fBalanceMethod == 0) {
      this.selectTwoSided( aNumFeatures, aClassInd, aClassInds, aClassWeights, aFeatureInds, aFeatureWeights);
    }
    else if( fBalanceMethod == 1) {
      this.selectMagnitude( aNumFeatures, aClassInd, aClassInds, aClassWeights, aFeatureInds, aFeatureWeights);
    }
  }

  /**
   * Select a feature set for all classes.
   *
   * This routine basically pack pair wise features together while avoiding any duplicates.
   * The resulting arrays with contain the unique ranking features for each class.
   */
  IFeatureSelectorAlg.CFeatureSet selectAllFeatures( int aNumFeatures, int aClassInds[][ /*numClasses*/], float aClassWeights[][ /*numClasses*/]) {

    fCat.debug( "CSNRFeatureSelectorAlg::selectAllFeatures: numFeats: " + aNumFeatures + " numClasses: " + aClassInds.length);

    int maxFeatures = fDataset.getNumCols();

    Assert.asssert( aClassInds != null);
    Assert.asssert( aClassWeights != null);

    // if only one class or two class is available, then select features for the first ranking
    if( aClassInds.length <= 2) {
      int[] featureInds = new int[aNumFeatures];
      float[] featureWeights = new float[aNumFeatures];
      this.selectClassFeatures( aNumFeatures, 0, aClassInds, aClassWeights, featureInds, featureWeights);

      return new IFeatureSelectorAlg.CFeatureSet( featureInds, featureWeights);
    }

    // get the initial number of featyres per class. This might get adjusted later
    int numFeatures = aNumFeatures / aClassInds.length;
    // The remainder goes one apiece to the first classes. For example 10 features over 3 classes
    // gives 4, 3 and 3.
    int extra = aNumFeatures - (numFeatures * aClassInds.length);

    int[] numFeaturesArr = new int[aClassInds.length];

    // distribute the extra features over the first classes
    Arrays.fill( numFeaturesArr, numFeatures);
    for( int ind = 0; extra > 0; extra--, ind++) {
      Assert.asssert( ind < numFeaturesArr.length);
      numFeaturesArr[ind]++;
    }

    // bit array for unique set inds
    boolean usedInds[] = new boolean[maxFeatures];
    int allFeatureInds[] = new int[maxFeatures];
    float allFeatureWeights[] = new float[maxFeatures];

    Arrays.fill( usedInds, false);

    // get the best features for all class pairs
    int numDiscarded = 0;
    int curInd = 0;
    for( int i = 0; i < aClassInds.length; i++) {

      int[] featureInds = new int[numFeaturesArr[i]];
      float[] featureWeights = new float[numFeaturesArr[i]];
      selectClassFeatures( numFeaturesArr[i], i, aClassInds, aClassWeights, featureInds, featureWeights);

      // copy the unique features
      for( int j = 0; j < featureInds.length; j++) {
        // A feature already taken by an earlier class is skipped and not replaced. The result can
        // therefore hold fewer than aNumFeatures entries.
        if( !usedInds[featureInds[j]]) {
          allFeatureInds[curInd] = featureInds[j];
          allFeatureWeights[curInd] = featureWeights[j];
          usedInds[featureInds[j]] = true;
          curInd++;
        }
        else {
          numDiscarded++;
          fCat.debug( "\tDiscarding Feature " + featureInds[j] + " for class: " + i);
        }
      }
    }

    fCat.debug( "CSNRFeatureSelectorAlg::selectAllFeatures" + "\t" + "numDiscarded " + numDiscarded);

    // truncate the arrays and return a feature set
    int[] newInds = new int[curInd];
    float[] newWeights = new float[curInd];

    System.arraycopy( allFeatureInds, 0, newInds, 0, curInd);
    System.arraycopy( allFeatureWeights, 0, newWeights, 0, curInd);

    return new IFeatureSelectorAlg.CFeatureSet( newInds, newWeights);
  }

  /**
   * Get a feature set for a class, a class pair, or all classes.
   *
   * If both class indices are given, the features of that class pair are selected.
   * If only the first is given, the features of that class are selected.
   * Otherwise features are selected across all classes.
   */
  public IFeatureSelectorAlg.CFeatureSet getFeatureSet( int aNumFeatures, int classInd, int class2Ind) {

    // get the rankings for the rank method
    int[][] classInds = null;
    float[][] classWeights = null;

    int numClasses = fAssignments.getNumClasses();
    if( fRankMethod == 1) {
      classInds = fComplementInds;
      classWeights = fComplementWeights;
    }
    else if( fRankMethod != 0) {
      fCat.debug( "Unsupported feature selection method");
      throw new IllegalStateException( "Unsupported feature selection method:\n" + fRankMethod);
    }
    else {
      classInds = fPairInds;
      classWeights = fPairWeights;
    }

    // get the class ind. -1 means hit 'all weights' branch
    int classToDisplay = -1;
    if( classInd >= 0 && class2Ind >= 0) {
      // The pair slot comes from CMath.getPairInd. It has to match this class's getPairInd layout
      // to pick the right row of fPairInds.
      classToDisplay = CMath.getPairInd( numClasses, classInd, class2Ind);
    }
    else if( classInd >= 0) {
      classToDisplay = classInd;
    }

    // if no class is provided, then use all features available
    if( classToDisplay >= 0) {
      // classInds may still be null if the matching ranking has not been computed, and selection
      // would then fail.
      int[] featureInds = new int[aNumFeatures];
      float[] featureWeights = new float[aNumFeatures];

      // select the feature vectors
      this.selectClassFeatures( aNumFeatures, classToDisplay, classInds, classWeights, featureInds, featureWeights);

      return new IFeatureSelectorAlg.CFeatureSet( featureInds, featureWeights);
    }

    // here we want to return as many classes as possible
    return this.selectAllFeatures( aNumFeatures, classInds, classWeights);
  }

  /**
   * Get a feature set selected across all classes.
   */
  public IFeatureSelectorAlg.CFeatureSet getFeatureSet( int aNumFeatures) {
    return this.getFeatureSet( aNumFeatures, -1, -1);
  }

  /**
   * Get a feature set with the given number of features per class,
   * selected from all classes.
   */
  public IFeatureSelectorAlg.CFeatureSet getFeatureSet1( int aNumFeatures) {
    CGroup result = null;
    int maxFeatures = fDataset.getNumCols();

    // get the rankings for the rank method
    int[][] classInds = null;
    float[][] classWeights = null;
    if( fRankMethod == 1) {
      classInds = fComplementInds;
      classWeights = fComplementWeights;
    }
    else if( fRankMethod != 0) {
      fCat.debug( "Unsupported feature selection method");
      throw new IllegalStateException( "Unsupported feature selection method:\n" + fRankMethod);
    }
    else {
      classInds = fPairInds;
      classWeights = fPairWeights;
    }

    int numClasses = fAssignments.getNumClasses();
    
    // with two classes only the first ranking is used, with twice the features
    int numFeatures = aNumFeatures;
    // With two classes the complement rankings mirror each other, so one ranking is used with
    // twice the count.
    if (numClasses == 2 ) {
      numFeatures = 2 * aNumFeatures;
      numClasses = 1;
    }    
  // The total is capped at the feature count. For example 3 classes asking 4 each from 10 features
  // get 3 each.
  if( numFeatures * numClasses > maxFeatures) {
      numFeatures = maxFeatures / numClasses;
    CMJAUtil.logWarning( "CSNRFeatureSelectorAlg: truncating requested features from " + aNumFeatures + " per class to " + numFeatures );
  }
  
  // now write the featuresPerClass to the return arrays.
  int[] featureInds = new int[numFeatures * numClasses];
  float[] featureWeights = new float[numFeatures * numClasses];

  // two sided balance
  if( fBalanceMethod == 0) {
    int curInd = 0;
    Assert.asssert( classInds[0].length == maxFeatures);

    for( int c = 0; c < numClasses; c++) {

      // pick the most extrem features on both sides and store them
      int targetInd;
      int featuresPerSide = numFeatures / 2;

      for( int i = 0; i < featuresPerSide; i++) {
        Assert.asssert( i < maxFeatures - i - 1);

        targetInd = classInds[c][i];
        featureInds[curInd] = targetInd;
        featureWeights[curInd] = classWeights[c][targetInd];
        curInd++;

        targetInd = classInds[c][maxFeatures - i - 1];
        featureInds[curInd] = targetInd;
        featureWeights[curInd] = classWeights[c][targetInd];
        curInd++;
      }

      // if the number of features is odd, add the stronger of the next candidates on either side
      int tmpInd = 0;
      if( !CMath.isEven( numFeatures)) {
        if( Math.abs( classWeights[c][classInds[c][featuresPerSide]])
                > Math.abs( classWeights[c][classInds[c][maxFeatures - featuresPerSide - 1]])) {
          tmpInd = featuresPerSide;
        }
        else {
          tmpInd = maxFeatures - featuresPerSide - 1;
        }

        targetInd = classInds[c][tmpInd];
        featureInds[curInd] = targetInd;
        featureWeights[curInd] = classWeights[c][targetInd];
        curInd++;
      }
    }
  }
  else if( fBalanceMethod == 1) {

    int fInd;
    float fWeight;

    // now write the featuresPerClass to the return arrays.
    int curInd = 0;

    for( int c = 0; c < numClasses; c++) {
      int highFeatureInd = 0;
      int lowFeatureInd = maxFeatures - 1;
      int classEnd = (c + 1) * numFeatures;
      // curInd is not reset per class, so the limit checks the end of this class's slots. The pointers stop at
      // < rather than <=, so the last remaining feature is never taken.
      for (; curInd < classEnd && highFeatureInd < lowFeatureInd; curInd++) {
        // get the values for the high features
        int f1 = classInds[c][highFeatureInd];
        float w1 = classWeights[c][f1];

        // get the values for the low features
        int f2 = classInds[c][lowFeatureInd];
        float w2 = classWeights[c][f2];

        // take the feature with the larger magnitude
        if( Math.abs( w1) > Math.abs( w2)) {
          fInd = f1;
          fWeight = w1;
          highFeatureInd++;
        }
        else {
          fInd = f2;
          fWeight = w2;
          lowFeatureInd--;
        }

        // copy the features into the return arrays
        featureInds[curInd] = fInd;
        featureWeights[curInd] = fWeight;
      }
    }
  }
  else if( fBalanceMethod == 2) {
    throw new IllegalStateException( "Unsupported operation: balance method == IFeatureSelectorAlg.kSigPerm");
  }
    return new IFeatureSelectorAlg.CFeatureSet( featureInds, featureWeights);
  }

  /**
   * return a string describing a feature from a table
   */
  public String getFeatureLine( int i) {
    // Reuses the shared buffer, so this is not safe to call from several threads at once. The line
    // holds only a tab and the feature index.
    fBuf.setLength( 0);
    fBuf.append( kGctDelim);
    fBuf.append( i);

    return fBuf.toString();
  }

  /**
   * Save the feature lines to "features.gct"
   */
  public void SaveFeatures() throws IOException {
    SaveFeatures( "features.gct");
  }

  /** Save the feature lines to the named file */
  public void SaveFeatures( String aFn) throws IOException {

    SaveFeatures( new File( aFn));
  }

  /** Save the feature lines to the given file, one per feature */
  public void SaveFeatures( File aFile) throws IOException {

    // open the output file
    BufferedWriter outFile = new BufferedWriter( new FileWriter( aFile));

    // write each line
    for( int i = 0; i < fMaxFeatures; i++) {

      String tmp = getFeatureLine( i);
      outFile.write( tmp);
      outFile.newLine();
    }
    // The writer is only closed on success. If a write fails, the file handle is left to the
    // garbage collector.
    outFile.close();
  }

  /**
   * convert the method to a string
   */
  public static String getEstimateString( int aMethod) {
    String result = "";

    if( aMethod == kMean) {
      result = "Mean";
    }
    else {
      result = "Median";
    }

    return result;
  }

  /**
   * perform an aux test
   */
  public static void auxTest( CDataset d1, CClassAssignments c1, CGroup aRows, int[] refInds, float[] refWeights, int aTstInd, int aRankMethod,
          int aBalanceMethod, int aEstimate) throws EThreadStopped {
    final boolean reportVerbose = true;

    // verification for the algorithm
    float delta = 0.0005F;
    IFeatureSelectorAlg fsAlg = new CSNRFeatureSelectorAlg( d1, c1, aRankMethod, aBalanceMethod, aEstimate);
    fsAlg.rankFeatures( aRows);
    IFeatureSelectorAlg.CFeatureSet featureSet = fsAlg.getFeatureSet( refInds.length);

    int[] calcInds = featureSet.getFeatureInds();
    float calcWeights[] = featureSet.getFeatureWeights();
    CMJAUtil.reportVerbose( "Test Case: " + CVector.toString( calcInds) + " -- " + CVector.toString( calcWeights), reportVerbose);

    // check the result
    boolean indTest = CMath.equalDelta( refInds, calcInds, 0);
    boolean weightTest = CMath.equalDelta( refWeights, calcWeights, delta);

    // produce the report
    StringBuffer buf = new StringBuffer( 128);
    buf.append( "CSNRFeatureSelectorAlg [");
    buf.append( CFeatureSelectorAlgImp.getRankString( aRankMethod));
    buf.append( ", ");
    buf.append( CFeatureSelectorAlgImp.getBalanceString( aBalanceMethod));
    buf.append( ", ");
    buf.append( getEstimateString( aEstimate));
    buf.append( ", ");
    buf.append( ("Test " + Integer.toString( aTstInd)));
    buf.append( "]");
    CMJAUtil.report( indTest && weightTest, buf.toString());
  }

  /**
   * The real test code
   */
  public static void test() throws FileNotFoundException, EThreadStopped {

    String tstDir = CGlobals.getProperty( "gc.startup.tst_dir");
    String datFn = tstDir + File.separator + "4_data_4_genes_2_classes.gct";
    String clsFn = tstDir + File.separator + "4_data_2_classes.cls";

    // create a dataset and class assignments to be kept for further testing
    CGctFile d1 = new CGctFile( datFn);
    d1.run();
    CClassAssignmentsFile c1 = new CClassAssignmentsFile( clsFn);
    c1.run();

    // These settings change CGlobals globally for the rest of the process. The reference weights
    // below expect the variance fix with a 0.2 threshold.
    CGlobals.kFixVar = true;
    CGlobals.kFixVarThreshold = 0.2f;

    /////////////////////
    // first test
    float delta = 0.001F;
    int refInds[] = { 3, 0, 2, 1};
    float refWeights[] = { 4.0297f, -4.4554f, 3.6638f, -3.9266f};
    auxTest( d1, c1, new CGroup( "0-3"), refInds, refWeights, 0, 1,
            0, CSNRFeatureSelectorAlg.kMean);

    //////////////////
    // second test
    int refInds1[] = { 0, 3, 1, 2};
    float refWeights1[] = { -4.4554f, 4.0297f, -3.9266f, 3.6638f};
    auxTest( d1, c1, new CGroup( "0-3"), refInds1, refWeights1, 1, 1, 1, CSNRFeatureSelectorAlg.kMean);

    /////////////////////
    // third test
    int refInds2[] = { 0, 3, 1, 2};
    float refWeights2[] = { -4.4527f, 4.2079f, -3.9369f, 3.6730f};
    auxTest( d1, c1, new CGroup( "0,1,2"), refInds2, refWeights2, 2, 1, 1, CSNRFeatureSelectorAlg.kMean);

    /////////////////////
    // fourth test
    int refInds3[] = { 0, 2, 3, 1};
    float refWeights3[] = { -4.4581f, 4.1045f, 3.9423f, -3.9161f};
    auxTest( d1, c1, new CGroup( "0,1,3"), refInds3, refWeights3, 3, 1, 1, CSNRFeatureSelectorAlg.kMean);

    /////////////////////
    // fifth test
    int refInds4[] = { 0, 1, 3, 2};
    float refWeights4[] = { -4.5025f, -4.3684f, 4.0570f, 3.7052f};
    auxTest( d1, c1, new CGroup( "0,2,3"), refInds4, refWeights4, 4, 1, 1, CSNRFeatureSelectorAlg.kMean);

    /////////////////////
    // sixth test
    int refInds5[] = { 0, 3, 1, 2};
    float refWeights5[] = { -4.4089f, 4.0007f, -3.9899f, 3.6195f};
    auxTest( d1, c1, new CGroup( "1,2,3"), refInds5, refWeights5, 5, 1, 1, CSNRFeatureSelectorAlg.kMean);

//////////////////////////////////////////////////////////////////////////
    // This tests the median for the 5_data_4_genes_2_classes.gct file
    /////////////////////
    // seventh test
    datFn = tstDir + File.separator + "5_data_4_genes_2_classes.gct";
    clsFn = tstDir + File.separator + "5_data_2_classes.cls";

    // create a dataset and class assignments to be kept for further testing
    d1 = new CGctFile( datFn);
    d1.run();
    c1 = new CClassAssignmentsFile( clsFn);
    c1.run();

    int refInds6[] = { 0, 1, 3, 2};
    float refWeights6[] = { -4.4580f, -3.9370f, 3.6670f, 3.3190f};
    auxTest( d1, c1, new CGroup( "0,1,2,3,4"), refInds6, refWeights6, 6, 1, 1, CSNRFeatureSelectorAlg.kMedian);
  }
}
