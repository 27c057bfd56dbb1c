package com.torranex.genecluster;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * takes the results of signal-to-noise analysis and performs permutations
 * tests on the result in order to assess the significance of the SNR value
 * for each gene.
 */
public class CSNRPermutationAlg
    extends CRunnableAlgImp
    implements Serializable
{
    CSNRFeatureSelectorAlg fFsAlg;
    CDataset       fDataset;
    CClassAssignments fAssignments;

    int fMaxFeatures;
    int fMaxClasses;

    int fNumPerms;
    float fSigLevel;

    CGroup fRows;
    int fNumFeatures;
    int fNumClasses;

    float[][][] fResults; // by class, by feature, by percentile 99, 95 and 
                          // user's value.

    /**
     * the random number generator for permutation tests.
     */
    private Random random;

    /**
     * constructs a CSNRPermutationAlg object.
     * @param aFsAlg signal-to-noise analysis in which permutation tests are being performed.
     * @param aNumPerms number of permutations to perform.
     * @param aSigLevel user's significance level.
     */
    CSNRPermutationAlg(CSNRFeatureSelectorAlg aFsAlg,
                       int aNumPerms, float aSigLevel) {

        // The dataset and class assignments come from the feature selector, so their dimensions
        // match its results.
        fFsAlg      = aFsAlg;
        fDataset    = aFsAlg.getDataset();
        fAssignments = aFsAlg.getClassAssignments();

        fMaxFeatures = fDataset.getNumCols();
        fMaxClasses  = fAssignments.getNumClasses();

        fNumPerms    = aNumPerms;
        fSigLevel    = aSigLevel;

        // Defaults cover all rows, features and classes; the setters may narrow these before
        // doRun.
        fRows        = new CGroup(fDataset.getNumRows());
        fNumFeatures = fMaxFeatures;
        fNumClasses  = fMaxClasses;

        random = new Random();

        setGeneralLabel( "Permutation Alg" );
    }

    /**
     * sets the number of features to compute permutation tests for.
     * @param i number of features to compute significance for.
     */
    public void setNumFeatures(int i) {
        fNumFeatures = i;
    }

    /**
     * sets the number of classes to compute permutation tests for.
     * @param i number of classes to compute significance for.
     */
    public void setNumClasses(int i) {
        fNumClasses = i;
    }

    /**
     * sets the rows to use.
     * @param aRows rows to compute permutation tests for.
     */
    public void setRows(CGroup aRows) {
        fRows = aRows;
    }

    /**
     * sets the number of permutation tests to perform.
     * @param i number of permutations.
     */
    public void setNumPerms(int i) {
        fNumPerms = i;
    }

    /**
     * sets the user's desired significance level.
     * @param f user's desired significance level.
     */
    public void setSigLevel(float f) {
        fSigLevel = f;
    }

    /**
     * gets the results of the permutation tests.
     * @return the results of the permutation tests.
     */
    public float[][][] getResults() {
        return fResults;
    }

    CDataset getDataset() {
        return fDataset;
    }
    CClassAssignments getClassAssignments() {
        return fAssignments;
    }

    /**
     * returns the number of distinct permutations available when splitting
     * the data into the smallest class and the rest.
     * @return the number of available permutations.
     */
    public final double getMinAvailablePermutations() {
        // Sorted on a copy so the array from getClassCounts keeps its order. n1 is the smallest
        // class size; an empty count array fails here.
        int[] class_counts = fAssignments.getClassCounts().clone();
        Arrays.sort(class_counts);
        int n1 = class_counts[0];
        int n2 = fAssignments.getNumData() - n1;
        int numerator = n1 + n2;
        
        System.out.println("n1=" + n1 + " n2=" + n2);
        // 170! is the largest factorial a double can hold, so larger inputs are reported as
        // infinite. Example: n1 = 2, n2 = 3 gives 120 / (2 * 2 * 6) = 5.
        if((numerator <= 170) &&
           (n1          <= 170) &&
           (n2          <= 170))
            return (CMath.factorial(n1+n2) / (2.0 * CMath.factorial(n1) *
                                              CMath.factorial(n2)));
        else
            return Double.POSITIVE_INFINITY;
    }

    public void doRun() throws Exception {

        int[] classArr = fAssignments.getAssignmentArray();
        CClassAssignments ca = new CClassAssignments(fMaxClasses);
        float[][][] s2ns = new float[fNumClasses][fNumFeatures][fNumPerms];

        for(int i = 0; i < fNumPerms; i++) {
            // generate new assignments
            CMath.permuteInPlace(classArr, random);
            ca.setClassIDs(classArr);
            
            // compute SNR
            CSNRFeatureSelectorAlg fs = 
                new CSNRFeatureSelectorAlg(fFsAlg);
            fs.setClassAssignments(ca);
            fs.rankFeaturesByComplements(fRows);

            // store results
            for(int ic = 0; ic < fNumClasses; ic++) {
                for(int j = 0; j < fNumFeatures; j++) {
                    // k is the feature at position j of fComplementInds, so s2ns is filled by that
                    // position, not by feature index.
                    int k = fs.fComplementInds[ic][j];
                    s2ns[ic][j][i] = fs.fComplementWeights[ic][k];
                }
            }
            
            // Reaches exactly 1.0 after the last permutation.
            fFinePercent = (double)(i+1) / fNumPerms;
            notifyListeners( 1 );
            CThreads.checkRunState();
            Thread.yield();
        }
        
        // assess the significance from the permutation tests
        float[][][] results = new float[fMaxClasses][fNumFeatures][3];
        // These index the ascending-sorted permutation values, e.g. near 990 and 950 for 1000
        // permutations; the int cast truncates, so rounding in the product can land one lower. For
        // 0 < fSigLevel <= 1 the user index stays within 0 to fNumPerms - 1.
        int onePerInd  = (int)(.99 * fNumPerms);
        int fivePerInd = (int)(.95 * fNumPerms);
        int userPerInd = (int)((1 - fSigLevel) * fNumPerms);
        System.out.println("Sig level: " + fSigLevel + " [" + onePerInd  +
                           "] [" + fivePerInd + "] [" + userPerInd + "]");
        for(int ic = 0; ic < fNumClasses; ic++) {
            for(int j = 0; j < fNumFeatures; j++) {
                Arrays.sort(s2ns[ic][j]);
                results[ic][j][0] = s2ns[ic][j][onePerInd];
                results[ic][j][1] = s2ns[ic][j][fivePerInd];
                results[ic][j][2] = s2ns[ic][j][userPerInd];
            }
        }
        fResults = results;
    }
}
