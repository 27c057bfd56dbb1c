/*
 * Classifies a row by comparing per-class kernel density estimates of its selected feature values.
 * buildPredictor trains a CClassDensity on the training rows and takes a feature set from fFsAlg;
 * applyPredictor turns each feature's densities into log scores, lets each feature vote for its
 * top class by its log margin over the runner-up, and picks the class with the largest total.
 * checkStorage sizes the weight and index arrays from the multi-class method and class count. The
 * single-vector applyPredictor throws; the other forms score rows.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class CKernelBayesAlg extends CPredictorAlgImp implements Serializable
{
    int fNumClasses = 2;
    int fMaxPossibleFeatures = 0;
    int fActNumFeatures = 0;
    CDataset fAuxDataset = null;
    int fMethod;
    int fNumPairs;
    float[][] fFeatureWeights;
    int[] fFeatureInds;
    boolean fStorageChanged = true;
    CClassDensity fDensity;
    IFeatureSelectorAlg.CFeatureSet fFeatureSet;

    CKernelBayesAlg(CDataset d, CClassAssignments ca, int aMultiClassMethod, int aDataTransform)
    {
        fTrnDataset = d;
        fTrnAssignments = ca;
        fMethod = aMultiClassMethod;
        fNumClasses = ca.getNumClasses();
        setType("Kernel Bayes");
        fStorageChanged = true;
    }


    CKernelBayesAlg(CDataset d, CClassAssignments ca)
    {
        this(d, ca, 1, 0);
    }

    CKernelBayesAlg(CDataset d, CClassAssignments ca, int aMultiClassMethod)
    {
        this(d, ca, aMultiClassMethod, 0);
    }


    public int getNumClasses()
    {
        return fNumClasses;
    }

    public int[] getFeatureInds()
    {
        return  fFeatureInds;
    }


    public CDataset getDataset() {return fTrnDataset;}


    public void setNumFeatures(int aNumFeatures)
    {
        fNumFeatures = aNumFeatures;
        // Reallocates fFeatureInds at the new size, dropping any indices already held.
        fFeatureInds = new int[fNumFeatures];
    }


   /**
    * The constructor leaves fStorageChanged true, so checkStorage on the clone allocates arrays
    * sized from the fields copied just before it; that order keeps the copy loops in bounds.
    * Density and feature set are shared by reference, while weights and indices are copied element
    * by element.
    */
   public IPredictorAlg shallowClone()
    {
        CKernelBayesAlg newAlg =
            new CKernelBayesAlg(fTrnDataset, fTrnAssignments, fMethod, 0);
        newAlg.assignFrom(this);
        newAlg.fNumClasses = fNumClasses;
        newAlg.fMaxPossibleFeatures = fMaxPossibleFeatures;
        newAlg.fActNumFeatures = fActNumFeatures;
        newAlg.fMethod = fMethod;
        newAlg.fAuxDataset = fAuxDataset;
        newAlg.fDensity = fDensity;
        newAlg.fFeatureSet = fFeatureSet;
        newAlg.checkStorage();
        //copy each field
        for (int i = 0; i < fNumPairs; i++)
            for (int j = 0; j < fMaxPossibleFeatures; j++)
                newAlg.fFeatureWeights[i][j] = fFeatureWeights[i][j];

        for (int i = 0; i < fNumFeatures; i++)
          newAlg.fFeatureInds[i] = fFeatureInds[i];

        return newAlg;
    }


    boolean checkStorage()
    {
        if (fStorageChanged) {
            // Four classes give 4 rows with method 1 and 4*3/2 = 6 with method 0; any other method
            // leaves fNumPairs as it was.
            if (fMethod == 1)
                fNumPairs = fNumClasses;
            else if (fMethod == 0)
                fNumPairs = fNumClasses * (fNumClasses-1) / 2;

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


    public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aux) throws EThreadStopped
    {
        buildPredictor(fTrnDataset, fTrnAssignments, aRows, aCols, aux);
    }

    /**
     * Uses the instance's training dataset and assignments, not the parameters. fActNumFeatures,
     * taken from the selected set, bounds the feature loop in applyPredictor.
     */
    void buildPredictor(CDataset aDataset, CClassAssignments aAssignments,
        CGroup aRows, CGroup aCols, CDataset aAuxDataset) throws EThreadStopped
    {
        fTrnDataset.getData();
        fDensity = new  CClassDensity(fTrnDataset, fTrnAssignments);
        fDensity.train(aRows, aCols);
        fFsAlg.rankFeatures(aRows);
        fFeatureSet =  fFsAlg.getFeatureSet(fNumFeatures);
        fActNumFeatures = fFeatureSet.getNumFeatures();
    }

    public CClusterData applyPredictor(float[] aDataVec, int[] aDataInds) throws EThreadStopped
    {

        throw  new java.lang.UnsupportedOperationException(this.getClass() +
        " applyPredictor(float[] aDataVec, int[] aDataInds) not implemented");
    }


    public CClusterData[] applyPredictor(float[][] aData) throws EThreadStopped
    {
        CClusterData[] result = new CClusterData[aData.length];
        for (int i = 0; i < aData.length; i++)
            result[i] = applyPredictor(aData[i], (CDataset) null);
        return result;
    }


    /**
     * Reads the row from aux when given, else from d.
     */
    public CClusterData applyPredictor(CDataset d, int aRowInd, CDataset aux) throws EThreadStopped
    {
        CDataset logDataset = aux;
        if (logDataset == null)
            return applyPredictor(d.getRow(aRowInd), (CDataset) null);
        else
            return applyPredictor(logDataset.getRow(aRowInd), logDataset);
    }


    /**
     * Needs at least two classes. Each feature votes once: indices are sorted ascending by its log
     * scores, and the top class gets its margin over the second, capped at 5, or nothing if the
     * top score is -7 or lower. Log scores -2.0 and -4.5 give class 0 a vote of 2.5; -1 against
     * the -1000 floor gives 999, capped to 5.
     */
    public CClusterData applyPredictor(float[] dataVec, CDataset logDataset) throws EThreadStopped
    {
        double[][] featureScores = new double[fActNumFeatures][fNumClasses];
        int[] featureInds = fFeatureSet.getFeatureInds();
        for (int i = 0; i < fActNumFeatures; i++)
        {
            float x = dataVec[featureInds[i]];
            for (int c = 0; c < fNumClasses; c++)
            {
                double p1 = fDensity.getProb(x, featureInds[i], c);
                // A zero density scores -1000 instead of log(0), keeping the margins finite.
                featureScores[i][c] = p1 > 0 ? Math.log(p1) : -1000;
            }
        }
        int maxInd= -1;
        double finalConf = 0.0;
        double[] classScores = new double[fNumClasses];
        int[] scoreInds = new int[fNumClasses];
        CVector.iota(scoreInds);

        for (int iFeat = 0; iFeat < fActNumFeatures; iFeat++)
        {
            CArrays.indexSort(scoreInds, featureScores[iFeat]);
            int maxClass = scoreInds[fNumClasses - 1];
            int nextClass = scoreInds[fNumClasses - 2];
            double s1 = 0.0;
            if (featureScores[iFeat][maxClass] > -7.0)
              s1= featureScores[iFeat][maxClass] -
                  featureScores[iFeat][nextClass];

            if (s1 > 5.0)
                s1 = 5.0;
            classScores[maxClass] += s1;
        }

        CArrays.indexSort(scoreInds, classScores);
        maxInd = scoreInds[fNumClasses - 1];
        finalConf = (classScores[maxInd] - classScores[scoreInds[fNumClasses -2]]);
        // Confidence grows with the winner's lead per feature: totals 7.5 and 2.5 over 10 features
        // give 1 - exp(-0.5), about 0.39.
        finalConf = 1.0 - Math.exp(-finalConf/fActNumFeatures);
        CClusterData result = new CClusterData();
        result.setClassID(maxInd);
        result.setConf((float) finalConf);
        CMJAUtil.debugPrintln("Class: " + maxInd + " conf: " + result.getConf());

        return result;
    }

    /**
     * Reused by every getFeatureLine call; each returned String is a separate copy.
     */
    StringBuffer  fBuf  = new StringBuffer(1024);
    static final char kGctDelim = '\t';

    public String getFeatureLine(int i)
    {
        fBuf.setLength(0);
        fBuf.append(fFeatureWeights[0][i]);
        fBuf.append(kGctDelim);
        fBuf.append(i);
        return fBuf.toString();
    }

    public void SaveFeatures() throws IOException
    {
        // A relative name, resolved against the working directory.
        SaveFeatures("features.gct");
    }

    public void SaveFeatures(String aFn) throws IOException
    {
        SaveFeatures(new File(aFn));
    }


    /**
     * One line per column of the first weight row, weight then index, tab-separated; checkStorage
     * must have allocated at least one row.
     */
    public void SaveFeatures(File aFile) throws IOException
    {
        BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));

        for (int i = 0; i < fFeatureWeights[0].length; i++)
        {
            String tmp = getFeatureLine(i);
            outFile.write(tmp);
            outFile.newLine();
        }
        outFile.close();

    }

    public void doRun() throws Exception
    {
        // Only logs, whatever the run mode.
        CMJAUtil.logMsg("Build Final Model option not yet implemented for Kernel Bayes");
    }

}
