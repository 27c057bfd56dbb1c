/*
 * Trains and applies a Gaussian naive Bayes classifier restricted to a small set of selected
 * columns. buildPredictor asks the feature selector to rank columns, copies its per-class mean and
 * standard deviation tables, and keeps the indices of the chosen columns in fFeatureInds.
 * applyPredictor then scores a row under each class with those statistics, lets each feature vote
 * for its best class, and turns the winning margin into a confidence. The index array, mean and
 * std tables and the three feature counts are shared state, so buildPredictor must run before any
 * apply or save call. The _old methods keep an earlier selection and scoring scheme.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

public class CNaiveBayesAlg extends CPredictorAlgImp implements Serializable {


    /**
     * fMaxPossibleFeatures is the training column count and the required length of a scored row;
     * fActNumFeatures is how many entries of fFeatureInds are valid, which can be fewer than the
     * requested fNumFeatures.
     */
    int fNumClasses = 2, fMaxPossibleFeatures = 0, fActNumFeatures = 0;

    //using the global fNumFeatures

    int fMethod;

    CDataset fAuxDataset = null;

    /**
     * Both tables are indexed [class][column], so they cover every column, not only the selected
     * ones.
     */
    float [][]fFeatureMeans,fFeatureStds;
    int []fFeatureInds;

    /**
     * Starts true so the first checkStorage call allocates fFeatureInds.
     */
    boolean fStorageChanged = true;

    
    /**
     * A multi-class method of 1 makes training rank features class-against-rest; any other value
     * ranks them by class pairs.
     */
    CNaiveBayesAlg(CDataset d, CClassAssignments ca,
                   int aMultiClassMethod, int aDataTransform) {
        fTrnDataset = d;
        fTrnAssignments = ca;
        fMethod = aMultiClassMethod;
        fNumClasses = ca.getNumClasses();
        setType("Naive Bayes");
        fStorageChanged = true;

    }

    CNaiveBayesAlg(CDataset d, CClassAssignments ca) {
        this(d, ca, 1, 0);
    }

    CNaiveBayesAlg(CDataset d, CClassAssignments ca, int nf) {
        this(d,ca, 1, 0);
        setNumFeatures(nf);
    }

    public int getNumClasses() {
        return fNumClasses;
    }
    
    /**
     * Replaces fFeatureInds with a zeroed array, so any indices from a previous build are lost
     * until the next buildPredictor.
     */
    public void setNumFeatures(int aNumFeatures) {
        fNumFeatures = aNumFeatures;
        fFeatureInds = new int[fNumFeatures];
    }

    /**
     * The mean and std tables are assigned by reference and shared with this object, while the
     * index array is rebuilt. The new object's fStorageChanged is still true from its constructor,
     * so checkStorage allocates a fresh fFeatureInds, sized by fNumFeatures as left by assignFrom,
     * before the indices are copied into it.
     */
    public IPredictorAlg shallowClone() {
        CNaiveBayesAlg newAlg = 
            new CNaiveBayesAlg(fTrnDataset, fTrnAssignments, fMethod, 0);
        newAlg.assignFrom(this);
        newAlg.fNumClasses = fNumClasses;
        newAlg.fMaxPossibleFeatures = fMaxPossibleFeatures;
        newAlg.fActNumFeatures = fActNumFeatures;
        newAlg.fMethod = fMethod;
        newAlg.fAuxDataset = fAuxDataset;
        newAlg.fFeatureMeans = fFeatureMeans;
        newAlg.fFeatureStds = fFeatureStds;
        newAlg.checkStorage();

        for (int i=0; i < fNumFeatures; ++i) {
            newAlg.fFeatureInds[i] = fFeatureInds[i];
        }
        return newAlg;
    }


    //reallocates the feature storage if it changed,
    //answers whether it was reallocated
    boolean checkStorage() {
        if (fStorageChanged) {
            setNumFeatures(fNumFeatures);
            fStorageChanged  = false;
            return true;
        }
        return false;
    }

    void initStorage() {
    }


    static int counter = 0;
    /**
     * Order matters: ranking must finish before the mean and std tables are read, and before the
     * feature set is requested.
     */
    public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aux)
            throws EThreadStopped {

        fTrnDataset.getData();


        //The feature storage is not changed here; fewer features are
        //used when more are requested than exist
        fMaxPossibleFeatures = fTrnDataset.getNumCols();
      
        // Caps the count at the column count, while fFeatureInds keeps its requested size; the
        // selector's feature set at the end of this method then sets the count used.
        if (fMaxPossibleFeatures < fNumFeatures) {
	    fActNumFeatures = fMaxPossibleFeatures;
        } else {
            fActNumFeatures = fNumFeatures;
        }
            
        //Call fsAlg to rank the features
        //After this call we should be all set to call applyPredictor
        if(fMethod == 1)
	    fFsAlg.rankFeaturesByComplements(aRows);
	else
	    fFsAlg.rankFeaturesByPairs(aRows);


        // Only this selector type exposes the per-class mean and std tables that scoring needs, so
        // any other selector makes training fail with an exception.
        if (fFsAlg instanceof CSNRFeatureSelectorAlg) {

            CSNRFeatureSelectorAlg fsAlg = (CSNRFeatureSelectorAlg)fFsAlg;
            fFeatureMeans = fsAlg.getMeanTable(aRows);
            fFeatureStds = fsAlg.getStdTable(aRows);
        } else {
            throw new IllegalStateException("CNaiveBayes::buildPredictor needs Feature Selector with getMeanTable()");
        }
        // The selector's top features; with more than two classes it may give fewer than asked.
        IFeatureSelectorAlg.CFeatureSet fs = fFsAlg.getFeatureSet(fNumFeatures);
        fActNumFeatures = fs.getNumFeatures();
        // fFeatureInds was sized by setNumFeatures, so it holds at least fNumFeatures entries, and
        // the selector returns no more than that.
        System.arraycopy(fs.getFeatureInds(), 0, fFeatureInds, 0, fActNumFeatures);
    }

    /**
     * A shared buffer reused by every getFeatureLine call; each call clears it and returns a
     * String copy of its contents.
     */
    StringBuffer fBuf = new StringBuffer(1024);
    final static char kGctDelim = '\t';

    /**
     * Writes the class 0 and class 1 means, then the class 0 and class 1 stds, then the column
     * index, all tab-separated. For column 7 the result looks like "m0\tm1\ts0\ts1\t7". Only the
     * first two classes are written, and the tables must have at least two rows.
     */
    public String getFeatureLine(int i) {
        fBuf.setLength(0);
        //feature means
        fBuf.append(fFeatureMeans[0][i]);fBuf.append(kGctDelim);
        fBuf.append(fFeatureMeans[1][i]);fBuf.append(kGctDelim);

        //feature stds
        fBuf.append(fFeatureStds[0][i]);fBuf.append(kGctDelim);
        fBuf.append(fFeatureStds[1][i]);fBuf.append(kGctDelim);

        //column 
        fBuf.append(i);
        return fBuf.toString();
        
    }
    //Saves the Features present the most recent trained model
    public void SaveFeatures() throws IOException {
        // The bare file name is resolved against the process's working directory.
        SaveFeatures("features.gct");
    }
    
    public void SaveFeatures(String aFn) throws IOException {
        SaveFeatures(new File(aFn));
    }
  
    /**
     * Writes one line per column of the mean table, not only the selected ones, so it needs a
     * prior buildPredictor.
     */
    public void SaveFeatures(File aFile) throws IOException {
 
        BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));

        String tmp;
        for(int i = 0; i < fFeatureMeans[0].length; i++) {
            tmp = getFeatureLine(i);
            outFile.write(tmp);
            outFile.newLine();
        }
        outFile.close();

    }
	

    public CClusterData applyPredictor(float []aDataVec, int [] aDataInds)
            throws EThreadStopped {
        throw new  UnsupportedOperationException(getClass() + " applyPredictor(float[] aDataVec, int[] aDataInds) not implemented");
    }

    public CClusterData [] applyPredictor(float[][] aData)
         throws EThreadStopped
    {
        CClusterData []result = new CClusterData[aData.length];

        for (int i=0; i <aData.length; ++i) {
            // Each row is scored without a log dataset.
            result[i] = applyPredictor(aData[i],(CDataset)null);
        }
        return result;
    }

    public CClusterData applyPredictor(CDataset d, int aRowInd, CDataset aux)
                                       throws EThreadStopped {
        CDataset logDataset = aux;
	// When aux is given, the row is read from aux at the same index and d is ignored.
	if (logDataset == null) {
            return applyPredictor(d.getRow(aRowInd), (CDataset)null);
        } else {
            return applyPredictor(logDataset.getRow(aRowInd), logDataset);
        }      

    }
    public CClusterData applyPredictor(float []dataVec, CDataset logDataset)
                                        throws EThreadStopped
    {
        double []scores = new double[fNumClasses];
        double [][]featureScores = new double[fActNumFeatures][fNumClasses];

        CMJAUtil.debugPrintln("Feature scores: ");
        int fInd;
        // A row whose length differs from the training column count yields null instead of a
        // result.
        if (dataVec.length != fMaxPossibleFeatures) {
            return null;
        }

        for (int i=0; i < fActNumFeatures; ++i) {
            fInd = fFeatureInds[i];
            float x = dataVec[fInd];
            //score all the data;
            for (int c =0; c < fNumClasses; ++c) {
                float m1, s1;
                m1 = fFeatureMeans[c][fInd];
                s1 = fFeatureStds[c][fInd];
                s1 = CMJAUtil.fixStdDev(s1,m1);
            
                // Log of the normal density for x under class c, without the constant term. For
                // x=3, mean 1 and std 2 this is -0.5*1 - ln 2 ≈ -1.19. The floor of -1000 keeps
                // one extreme feature from dominating the running totals.
                double log_px_c = -0.5*Math.pow( (x-m1)/s1, 2.0) - Math.log(s1);
                if (log_px_c < -1000) log_px_c = -1000.0;
                scores[c] += log_px_c;

                featureScores[i][c] = log_px_c;
                CMJAUtil.debugPrintln("\tClass: " + c + " Mean: "
                                      + m1 + " std: " + s1 + " prob: "
                                      + log_px_c + " data: " + x);

            }
            CMJAUtil.debugPrintln(null);

        }

        int maxInd=-1;
        double finalConf = 0;
        //Pick winning class for this sample
        double []classScores = new double[fNumClasses];
        // Reused for every feature; indexSort puts the indices in ascending score order, so the
        // last entry is the best class and the one before it is the runner-up. Two or more classes
        // are needed.
        int []scoreInds = CVector.seq(fNumClasses);

        //For each feature the best scoring class gets its margin over the
        //second best (capped at 5, none if the best score is too low);
        //the class with the highest total wins
        for (int iFeat = 0; iFeat < fActNumFeatures; ++iFeat) {
            CArrays.indexSort(scoreInds, featureScores[iFeat]);
            int maxClass = scoreInds[fNumClasses-1];
            int nextClass  = scoreInds[fNumClasses-2];
            double s1 = 0;
            // Example: feature log scores of -1.2 for class 0 and -3.0 for class 1 add 1.8 to
            // class 0. A best score of -8 adds nothing, and a margin of 9 is capped to 5.
            if (featureScores[iFeat][maxClass] > -7) {
                s1 = featureScores[iFeat][maxClass] - featureScores[iFeat][nextClass];
            }
            if (s1 > 5.0) s1 = 5.0;
            classScores[maxClass] += s1;
        }
    
        CArrays.indexSort(scoreInds, classScores);
        maxInd = scoreInds[fNumClasses-1];
        finalConf = classScores[maxInd] - classScores[scoreInds[fNumClasses-2]];
        // The vote margin between the top two classes is averaged over the used features and
        // mapped into [0, 1). A margin of 6 over 3 features gives 1 - e^-2 ≈ 0.86, and equal
        // totals give 0.
        finalConf = (1.0 - Math.exp(-finalConf/fActNumFeatures));

        CClusterData result = new CClusterData();
        result.setClassID(maxInd);
        result.setConf((float)(finalConf));
        CMJAUtil.debugPrintln("Class: " + maxInd + " conf: " + result.getConf());
        return result;
    }
   
    

    /**
     * Only logs a message; no model is built.
     */
    public void doRun() {

        CMJAUtil.logMsg("Build Final Model option not yet implemented for Naive Bayes");

    }


    //////////////////////////////////////////////////////////////////////////
    //Old Data
    /////////////////////////////////////////////////////////////////////////////
    
    void buildPredictor_old(CDataset aDataset, CClassAssignments aAssignments,
                    CGroup aRows, CGroup aCols, CDataset aAuxDataset)
    {
        int boundFeatures;
        float [][]fFeatureWeights = null;
        int [] fFeatureInds = null;

        int fNumPairs = 0;
        CMatrixSummary ms = new CMatrixSummary(aDataset);

        aDataset.getData();
        int numRows = aDataset.getNumRows();
        int numCols = aDataset.getNumCols();

        //class counts
        int prob[] = aAssignments.getClassCounts(aRows);

        //feature stats as arrays of [class, feature] i.e. extract feature from all trn for class 1
        fFeatureMeans = ms.getColMeansByClass(aAssignments, aRows);
        fFeatureStds = ms.getColStdsByClass(aAssignments,aRows);
  
        //Set fMaxPossibleFeatures, if it changed we must reinitialize storage
        if (fMaxPossibleFeatures != numCols) {
            fMaxPossibleFeatures = numCols;
            fStorageChanged = true;
        }
        if (checkStorage()) {
        } else {
            initStorage();
        }

        //Compute feature goodness, feature weight
        float m1,m2,s1,s2, minS;

        // For each column and each class pair (c1 < c2), the weight is the mean difference divided
        // by the summed fixed-up stds, so its sign shows which class has the higher mean.
        for (int k1=0; k1<numCols; ++k1) {
            int pairInd = 0;
            for (int c1 = 0; c1 < fNumClasses; ++c1) {
                for (int c2 = c1+1; c2 < fNumClasses; ++c2) {
                    m1 = fFeatureMeans[c1][k1];
                    m2 = fFeatureMeans[c2][k1];
		
                    //NOTE: std error may be 0 for class
                    s1 = fFeatureStds[c1][k1];
                    s2 = fFeatureStds[c2][k1];

                    s1 = CMJAUtil.fixStdDev(s1,m1);
                    s2 = CMJAUtil.fixStdDev(s2,m2);
		
                    minS = s2;
                    if (s1 <s2) minS = s1;

                    fFeatureWeights[pairInd][k1] = (m1 - m2)/(s1 + s2);

                }
            }
        }

        //Note fNumFeatures may not be < fMaxPossibleFeatures !!
        if (fMaxPossibleFeatures < fNumFeatures) {
	    boundFeatures = fMaxPossibleFeatures;
        } else {
            boundFeatures = fNumFeatures;
        }

        fActNumFeatures = 0;
        //Features per class pair
        int numPerPair = boundFeatures/fNumPairs;
        int remainder = boundFeatures - fNumPairs*numPerPair;

        //sorted list
        int []inds = new int[fMaxPossibleFeatures];

        int extra;
        int i1, i2, tmp;
        for (int ic=0; ic<fMaxPossibleFeatures; ++ic) {
            inds[ic] = ic;
        }

        for (int ic = 0; ic < fFeatureWeights.length; ++ic) {
            // Sorts column indices by ascending weight for this pair. The check that follows
            // throws if the order is broken, after dumping the arrays with the call counter.
            CArrays.indexSort(inds, fFeatureWeights[ic]);

            //Check weights are sorted
            for (int ic1 = 1; ic1 < fMaxPossibleFeatures; ++ic1)
                if (fFeatureWeights[ic][inds[ic1]] < fFeatureWeights[ic][inds[ic1-1]]) {
                    dumpArrays(ic1, counter, fFeatureWeights[ic], inds);
                    throw new IllegalStateException("while sorting later element is less than earlier");
                }
            //Feature indexes that maximize these pairwise discrimant(s)
            //store
            extra = 0;
            if (remainder > 0) {
                extra = 1;
                --remainder;
            }
            // Half the pair's quota comes from the most negative weights and the same number from
            // the most positive. Example: a quota of 3 gives numZero 1 and numOne 2, so one column
            // is taken from each end and the odd one is decided below.
            int numZero = (numPerPair+extra)/2;
            int numOne = numPerPair+extra - numZero;
            if (numOne < numZero) {
                System.out.println("assertion failure");
                tmp = numOne;
                numOne = numZero;
                numZero = tmp;
            }
            for (int ic1 = 0; ic1 < numZero; ++ic1) {
                fFeatureInds[fActNumFeatures] = inds[ic1];
                ++fActNumFeatures;
            }
            for (int ic1 = 0; ic1 < numZero; ++ic1) {
                fFeatureInds[fActNumFeatures] = inds[fMaxPossibleFeatures - ic1 - 1];
                ++fActNumFeatures;
            }

            // The next candidates inward from each end are compared, and the one with the larger
            // absolute weight is taken.
            if (numOne > numZero) {
                //Take the feature farthest from 0;
                i1 = inds[numZero];
                i2 = inds[fMaxPossibleFeatures - numZero - 1];
                if ( Math.abs(fFeatureWeights[ic][i1]) > Math.abs(fFeatureWeights[ic][i2])) {
                    fFeatureInds[fActNumFeatures] = i1;
                } else {
                    fFeatureInds[fActNumFeatures] = i2;
                }
                ++fActNumFeatures;
            }
        }
        // Counts calls so that a sort failure dump can say which call it came from.
        ++counter;
    }
    

    //Applies the old naive bayes classifier to the data vector
    
    public CClusterData applyPredictor_old(float []dataVec, CDataset logDataset)
    {
        double []scores = new double[fNumClasses]; 
        int [] fFeatureInds = null;


        CMJAUtil.debugPrintln("Feature scores: ");
        int fInd;
        if (dataVec.length != fMaxPossibleFeatures) {
            return null;
        }
        for (int i=0; i < fActNumFeatures; ++i) {
            fInd = fFeatureInds[i];
            float x = dataVec[fInd];
            //score all the data;
            for (int c =0; c < fNumClasses; ++c) {
                float m1, s1;
                m1 = fFeatureMeans[c][fInd];
                s1 = fFeatureStds[c][fInd];

                s1 = CMJAUtil.fixStdDev(s1,m1);
            
                // Same log density as the current scorer, but here it has no floor.
                double log_px_c = -0.5*Math.pow( (x-m1)/s1, 2.0) - Math.log(s1);

                CMJAUtil.debugPrintln("\tClass: " + c + " Mean: "
                                      + m1 + " std: " + s1 + " prob: "
                                      + log_px_c);
            
                scores[c] += log_px_c;
            }
            CMJAUtil.debugPrintln(null);
        
        
        }


        double maxScore = Double.NEGATIVE_INFINITY;
        double sumScores = 0;
        int maxInd=-1;
        //Pick winning class for this sample
        for (int cInd = 0; cInd < fNumClasses; ++cInd) {
            sumScores += scores[cInd];
            if (scores[cInd] > maxScore) {
                maxScore = scores[cInd];
                maxInd = cInd;
            }
        }

        double finalConf = 0;
        //average ratio of the other class scores to the max score
        for (int cInd = 0; cInd < fNumClasses; ++cInd)
        {
            if (cInd != maxInd) {
                finalConf += scores[cInd]/maxScore;
            }
        }
        finalConf /= (double)(fNumClasses-1);
        finalConf = (finalConf - 1.0)/finalConf;

        CClusterData result = new CClusterData();
        result.setClassID(maxInd);
        // The confidence is the winner's share of the summed log scores. Example: scores of -2 and
        // -6 give -2 / -8 = 0.25. The finalConf computed above is not part of the result.
        result.setConf((float)(maxScore/sumScores));
        CMJAUtil.debugPrintln("Class: " + maxInd + " conf: " + result.getConf());
        return result;
    }
}
