/*
 * Builds and applies a marker-feature classifier. Training rows are summed into per-class feature
 * means and standard deviations. Each feature then gets a signal-to-noise weight and a midpoint
 * border, either for every class pair or for every class against the rest, and the best-weighted
 * features of each pair are kept. doRun chooses between runBuild and runApply. runBuild optionally
 * log-transforms and column-normalizes the training data through createAuxDataset and then calls
 * buildPredictor. runApply scores test rows through applyPredictor using only the kept features.
 * checkStorage must allocate the per-class arrays before anything fills or copies them.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class COriginalMarkers
    extends CPredictorAlgImp
    implements Serializable
{

    /**
     * Transform codes; each value is also the index of its label in fTransformStrs.
     */
    static final int kNoTransform=0;
    static final int kLog10=1;
    static final int kLog10NormColumns=2;
    // must be in accord with static finals above.
    public static final String[] fTransformStrs={
        "None", "Log10", "Log10NormFeatures"
    };
    /**
     * Method codes; each value indexes its label in fMultiStrs.
     */
    public static final int kAllPairsMethod=0;  // can have > 2 classes
    public static final int kTwoClassMethod=1;
    public static final String[] fMultiStrs={
        "All Pairs", "Complement Classes"
    };
    int fNumClasses;
    /**
     * Number of dataset columns, which is the width of every per-feature array below.
     */
    int fNumCandidateFeatures = 0;
    /**
     * How many leading entries of fFeatureInds the last build filled. It can be below fNumFeatures
     * when the column group excludes features.
     */
    int fActNumFeatures;
    int fMethod;
    int fTransform;
    /**
     * Row count of fFeatureWeights and fFeatureBorders, set in checkStorage from the method and
     * class count.
     */
    int fNumPairs;
    /**
     * Set only by the normalizing transform. When non-null, applyPredictor standardizes each input
     * value with row 0 of these arrays.
     */
    float[][]fGeneMeans=null;
    float[][]fGeneStds=null;
    float[][]fFeatureMeans;
    float[][]fFeatureStds;
    /**
     * Per feature, the class whose rows mostly fall below that feature's border.
     */
    int[]fLowClass;
    float[][]fFeatureWeights;
    float[][]fFeatureBorders;
    int[]fFeatureInds;
    /**
     * Per-class means of the transformed training data. Only the two log transforms allocate this
     * array.
     */
    float[][]fAuxMeans;
    
    /**
     * Complement-class statistics, allocated and filled only by the complement method.
     */
    float[][]fOtherMeans;
    float[][]fOtherStds;    
    /**
     * While true, the next checkStorage call reallocates every per-class and per-pair array.
     */
    boolean fStorageChanged=true;

    COriginalMarkers(CDataset d, CClassAssignments ca) {
        // The value 0 lands in the method slot, so this constructor selects the all-pairs method
        // with the log10 transform.
        this(d, ca, kNoTransform, kLog10);
    }

    COriginalMarkers(CDataset d, CClassAssignments ca, int mc) {
        this(d, ca, mc, kLog10);
    }

    
    COriginalMarkers(CDataset d, CClassAssignments ca, int aMultiClassMethod, int aDataTransform ) {
        super();
        fTrnDataset = d;
        fTrnAssignments = ca;
        fMethod=aMultiClassMethod;
        fTransform=aDataTransform;
        fNumClasses = ca.getNumClasses();
        fNumCandidateFeatures = d.getNumCols();
        setType("Original Markers");
        // Nothing is allocated here; the first checkStorage call sizes the arrays from fNumClasses
        // and fNumCandidateFeatures fixed above.
        fStorageChanged=true;
    }

    public IPredictorAlg shallowClone() {
        COriginalMarkers newAlg=new COriginalMarkers(fTrnDataset,
                fTrnAssignments, fMethod, fTransform);
        newAlg.assignFrom(this);
        newAlg.fNumClasses = fNumClasses;
        newAlg.fNumCandidateFeatures = fNumCandidateFeatures;
        newAlg.fActNumFeatures = fActNumFeatures;
        newAlg.fMethod = fMethod;
        newAlg.fTransform=fTransform;

        // The gene statistics arrays are shared by reference with the clone rather than copied.
        newAlg.fGeneMeans = fGeneMeans;
        newAlg.fGeneStds = fGeneStds;
        // This call ensures the source arrays exist before the loops read them. The clone's call
        // allocates its own arrays, so the copies below write into fresh storage.
        checkStorage();
        newAlg.checkStorage();
        if (fAuxMeans!=null) {
            newAlg.fAuxMeans=new float[fNumClasses][fNumCandidateFeatures];
            for(int i=0; i<fNumClasses; i++) {
                for(int j=0; j<fNumCandidateFeatures; j++) {
                    newAlg.fAuxMeans[i][j]=fAuxMeans[i][j];
                }
            }
        }
        for(int i=0; i<fNumClasses; i++) {
            for(int j=0; j<fNumCandidateFeatures; j++) {
                newAlg.fFeatureMeans[i][j]=fFeatureMeans[i][j];
                newAlg.fFeatureStds[i][j]=fFeatureStds[i][j];
                if (fMethod==kTwoClassMethod) {
                    newAlg.fOtherMeans[i][j]=fOtherMeans[i][j];
                    newAlg.fOtherStds[i][j]=fOtherStds[i][j];
                }
            }
        }
        for(int j=0; j<fNumCandidateFeatures; j++) {
            newAlg.fLowClass[j]=fLowClass[j];
        }
        // Both objects have the same method and class count, so their fNumPairs agree.
        for(int i=0; i<fNumPairs; i++) {
            for(int j=0; j<fNumCandidateFeatures; j++) {
                newAlg.fFeatureWeights[i][j]=fFeatureWeights[i][j];
                newAlg.fFeatureBorders[i][j]=fFeatureBorders[i][j];
            }
        }
        // The clone's fFeatureInds was sized by its own checkStorage from its fNumFeatures, which
        // this loop assumes is at least this fNumFeatures.
        for(int i=0; i<fNumFeatures; i++) {
            newAlg.fFeatureInds[i]=fFeatureInds[i];
        }
        return newAlg;
    }

    public IFeatureSelectorAlg.CFeatureSet getFeatureSet() {
        // Pairs the selected indices with the first pair's weight row. That row is indexed by
        // candidate feature, not by position in the index list.
        IFeatureSelectorAlg.CFeatureSet f=new IFeatureSelectorAlg.CFeatureSet(fFeatureInds,fFeatureWeights[0]);
        return f;
    }

    public int []getFeatureInds() {
        return fFeatureInds;
    }

    public float []getFeatureWeights() {
        return fFeatureWeights[0];
    }

    public int getNumClasses() {
        return fNumClasses;
    }

    public void setNumFeatures(int aNumFeatures) {
        // Replaces the index array, so any earlier selection is discarded.
        fNumFeatures=aNumFeatures;
        fFeatureInds=new int[fNumFeatures];
    }

    boolean checkStorage() {
        // Returns true only when it allocated. New Java arrays are already zero, so buildPredictor
        // skips initStorage in that case.
        if (fStorageChanged) {
            if (fMethod==kTwoClassMethod) {
                // The complement method has one pair per class. The all-pairs method has n(n-1)/2
                // pairs, for example 3 pairs for three classes or 6 for four. Any other method
                // value leaves fNumPairs unchanged.
                fNumPairs=fNumClasses;
                fOtherMeans=new float[fNumClasses][fNumCandidateFeatures];
                fOtherStds=new float[fNumClasses][fNumCandidateFeatures];
            } else if (fMethod==kAllPairsMethod) {
                fNumPairs=fNumClasses*(fNumClasses-1)/2;
            }
            fFeatureMeans=new float[fNumClasses][fNumCandidateFeatures];
            fFeatureStds=new float[fNumClasses][fNumCandidateFeatures];
            fFeatureWeights=new float[fNumPairs][fNumCandidateFeatures];
            fFeatureBorders=new float[fNumPairs][fNumCandidateFeatures];
            fLowClass=new int[fNumCandidateFeatures];
            setNumFeatures(fNumFeatures);
            fStorageChanged=false;
            return true;
        }
        return false;
    }

    // Lets break recurring allocs
    void initStorage() {
        // Every array cleared here is accumulated with += in buildPredictor, so a reused buffer
        // would otherwise add to the previous build's totals. Weights, borders and fLowClass are
        // fully overwritten and need no clearing.
        for(int i=0; i<fNumClasses; i++) {
            Arrays.fill(fFeatureMeans[i], 0.f);
            Arrays.fill(fFeatureStds[i], 0.f);
        }
        if (fAuxMeans!=null) {
            for(int i=0; i<fNumClasses; i++) {
                Arrays.fill(fAuxMeans[i], 0.f);
            }
        }
        if (fMethod==kTwoClassMethod) {
            for(int i=0; i<fNumClasses; i++) {
                for(int j=0; j<fNumCandidateFeatures; j++) {
                    fOtherMeans[i][j]=0;
                    fOtherStds[i][j]=0;
                }
            }
        }
    }

    // a kludge for debugging
    static int counter=0;

    // log-transform and optionally normalize the candidate features.
    public CDataset createAuxDataset(CGroup aRows , CFilterParams pXS, CDataset aAuxDataset) {
        // auxDataset stays null unless this method filters the training set itself. That happens
        // for kLog10NormColumns, and for kLog10 only when no dataset is passed in.
        CFilterParams p=new CFilterParams();
        CDataset auxDataset=null;
        switch(fTransform) {
            case kLog10:
                // The log10 filter is applied to the training data for both log modes.
                p.addFilter(CFilterParams.kLog10);
    	        // fFinePercent is the progress fraction reported to listeners at each step.
    	        fFinePercent=0.10;
                notifyListeners(1);
                if (aAuxDataset==null) {
                    auxDataset=fTrnDataset.Filter(p);
                }
                fAuxMeans = new float[fNumClasses][fNumCandidateFeatures];
                break;
            case kLog10NormColumns:
                p.addFilter(CFilterParams.kLog10);
                auxDataset=fTrnDataset.Filter(p);
                // normalize here
                fFinePercent=0.10;
                if(auxDataset!=null) {
                    notifyListeners(1);
                    CMatrix m=auxDataset.getMatrix();
                    CMatrixSummary ms=new CMatrixSummary(m);
		            fFinePercent=0.20;
                    notifyListeners(1);
                    // Puts every row in class 0, so the gene means and deviations are taken over
                    // every selected row.
                    CClassAssignments ca=new CClassAssignments(2,1,new int[fTrnDataset.getNumRows()]);
		            fGeneMeans=ms.getColMeansByClass(ca,aRows);
		            fGeneStds=ms.getColStdsByClass(ca,aRows);
                    // Transposing lets the row normalization act on the original columns, over the
                    // selected rows. The second transpose restores the layout.
                    m.Transpose(null,true);
		            fFinePercent=0.30;
                    notifyListeners(1);
                    m.normalizeRows(0.0f,1.0f,aRows,true);
		            fFinePercent=0.350;
                    notifyListeners(1);
                    m.Transpose(null,true);
                    fAuxMeans = new float[fNumClasses][fNumCandidateFeatures];
               }
               break;
	    } // switch
        fFinePercent=0.40;
        notifyListeners(1);
        return auxDataset;
    }

    /**
     * Statistics are accumulated over aRows in a fixed order. First means, then sums of squared
     * deviations, then complement statistics, then deviations, weights and borders, and finally
     * feature selection per pair.
     */
    public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aAuxDataset){
	    CDataset aDataset=fTrnDataset;
        float[][]auxData=null;
        if (aAuxDataset!=null) {
            auxData=aAuxDataset.getData();
        }
        float[][]theData=aDataset.getData();
        int numRows=aDataset.getNumRows();
        int numCols=aDataset.getNumCols();
        int[]aAssignments=fTrnAssignments.getAssignmentArray();
        int[]classCounts=fTrnAssignments.getClassCounts(aRows);
        // A mismatch is only printed. Later loops still index classCounts up to fNumClasses.
        if (classCounts.length!=fNumClasses) {
            System.out.println("COriginalMarkers::buildPredictor error");
        }
        if (!checkStorage()) {
            initStorage();
        }
        int i,k,c,c1,c2;

	    fFinePercent=0.50;
        notifyListeners(1);
        CGroup.Iterator ii;
        ii=aRows.begin();
        // Row sums per class. Transformed rows are summed into fAuxMeans alongside the raw rows.
        while (ii.hasNext()) {
            i=ii.nextInd();
            c=aAssignments[i];
            CVector.addVector(fFeatureMeans[c],theData[i]);
            if (auxData!=null) {
                CVector.addVector(fAuxMeans[c],auxData[i]);
            }
        }
	    fFinePercent=0.60;
        notifyListeners(1);
        for(c=0; c<fNumClasses; c++) {
            float norm=(float)classCounts[c];
            // A class with no rows divides by 1, so its means stay zero instead of becoming NaN.
            if (norm==0) {
                norm=1;
            }
            CVector.divideBy(fFeatureMeans[c],norm);
            if ( auxData!=null ) {
                CVector.divideBy(fAuxMeans[c],norm);
            }
        }

        // fFeatureStds holds sums of squared deviations from the raw training values until the
        // square root step further down.
        ii=aRows.begin();
        while (ii.hasNext()) {
            i=ii.nextInd();
            c=aAssignments[i];
            float norm=(float)classCounts[c];
            float []theRow=theData[i];
            float []tmpVars=fFeatureStds[c];
            float []tmpMeans=fFeatureMeans[c];
            for(k=0; k<fNumCandidateFeatures; k++) {
                float tmpVal=theRow[k]-tmpMeans[k];
                tmpVars[k]+=tmpVal*tmpVal;
            }
        }

	    fFinePercent=0.70;
        notifyListeners(1);
        if (fMethod==kTwoClassMethod) {
            // Complement mean as a count-weighted mean of the other classes. Example: counts 2, 3,
            // 5 with feature means 1, 2, 4 give class 0 a complement mean of (2*3+4*5)/8 = 3.25.
            for(c1=0; c1<fNumClasses; c1++) {
                float []m2=fOtherMeans[c1];
                for(c2=0; c2<fNumClasses; c2++) {
                    if (c2!=c1) {
			            float []m1=fFeatureMeans[c2];
                        int numC=classCounts[c2];
                        for(k=0; k<fNumCandidateFeatures; k++) {
                            m2[k]+=m1[k]*numC;
                        }
                    }
	            }
                float norm=(float)aRows.getNumItems()-(float)classCounts[c1];
                for(k=0; k<fNumCandidateFeatures; k++) {
                    m2[k]/=norm;
                }
            }
            for(c1=0; c1<fNumClasses; c1++) {
                float []m2=fOtherMeans[c1];
                float []v2=fOtherStds[c1];
                for(c2=0; c2<fNumClasses; c2++) {
                    if (c2!=c1) {
			            float []m1=fFeatureMeans[c2];
                        float []v1=fFeatureStds[c2];
                        int numC=classCounts[c2];
                        for(k=0; k<fNumCandidateFeatures; k++) {
                            // Pools each other class's raw sum of squares with count times its
                            // squared offset from the complement mean. This needs fFeatureStds to
                            // still hold sums, which is why this runs before the per-class square
                            // root.
                            v2[k]+=v1[k]+numC*(m1[k]-m2[k])*(m1[k]-m2[k]);
                        }
                    }
                }
                float norm=(float)aRows.getNumItems()-(float)classCounts[c1]-1;
                if (norm==0) {
                    norm=1;
                }
                for(k=0; k<fNumCandidateFeatures; k++) {
                    v2[k]=(float)Math.sqrt(v2[k]/norm);
                }
            }
        }
        // Complement mode has pooled the sums of squared deviations above, so both methods now
        // turn each class's own sum into its deviation.
        if (fMethod==kTwoClassMethod || fMethod==kAllPairsMethod) {
            for(c=0; c<fNumClasses; c++) {
                // With 0 or 1 rows the divisor is forced to 1, avoiding division by zero or a
                // negative value.
                float norm=(float)classCounts[c]-1;
                if (norm<=0) {
                    norm=1;
                }
                float []tmpStd=fFeatureStds[c];
                for(k=0; k<fNumCandidateFeatures; k++) {
                    tmpStd[k]=(float)Math.sqrt(tmpStd[k]/norm);
                }
            }
        } // if two class method

	    fFinePercent=0.80;
        notifyListeners(1);
        if (fMethod==kTwoClassMethod) {
            for(k=0; k<fNumCandidateFeatures; k++) {
                for(c1=0; c1<fNumClasses; c1++) {
		            // The complement weight is |mean difference| divided by the sum of deviations,
		            // and the border is the midpoint of the two means.
		            fFeatureWeights[c1][k]=
                            Math.abs(fFeatureMeans[c1][k]-fOtherMeans[c1][k])/
                            (fFeatureStds[c1][k]+fOtherStds[c1][k]);
		            fFeatureBorders[c1][k]=
                            (fFeatureMeans[c1][k]+fOtherMeans[c1][k])/2;
                }
            }
        } else  /* kAllPairs */ {
            for(k=0; k<fNumCandidateFeatures; k++) {
                int pairInd=0;
                for(c1=0; c1<fNumClasses; c1++) {
                    for(c2=c1+1; c2<fNumClasses; c2++) {
			            // The weight is signed: positive when c1's mean is higher. Pairs are
			            // numbered in the order (0,1), (0,2), (1,2) for three classes, matching
			            // pairInd.
			            float tmpDenom = fFeatureStds[c1][k]+fFeatureStds[c2][k];
			            if (tmpDenom==0) {
                            tmpDenom=1;
                        }
			            fFeatureWeights[pairInd][k]=(fFeatureMeans[c1][k] - fFeatureMeans[c2][k])
                            / tmpDenom;
			            float[][] tmpMeans, tmpData;
                            if (auxData==null) {
                                tmpMeans=fFeatureMeans;
                                tmpData=theData;
                            } else {
                                tmpMeans=fAuxMeans;
                                tmpData=auxData;
                            }
			            fFeatureBorders[pairInd][k]=(tmpMeans[c1][k]
                                +tmpMeans[c2][k])/2;
                        
			            // Example for pair (0,1): a class-0 row below the border adds to
			            // numLow[0], and a class-0 row above it adds to numLow[1].
			            int[] numLow=new int[fNumClasses];
			            CGroup.Iterator jj=aRows.begin();
			            while ( jj.hasNext() ) {
                            i=jj.nextInd();
                            int classID=fTrnAssignments.getClassID(i);
                            // Only the pair's rows count. Those below the border count toward
                            // their own class, the rest toward the pair's other class,
                            // c1+c2-classID.
                            if (classID!=c1 && classID!=c2) {
                                continue;
                            }
                            if (tmpData[i][k]<fFeatureBorders[pairInd][k]) {
                                numLow[classID]++;
                            } else {
                                numLow[c1+c2-classID]++;
                            }
                        }
			            // The low class defaults to c2. It flips to c1 only when c1 has
			            // strictly more rows on the low side, so a tie keeps c2. fLowClass is
			            // indexed by feature alone, so with more than one pair the last pair
			            // processed sets it.
			            fLowClass[k]=c2;
                        if(numLow[c1]>numLow[c2]) {
                            fLowClass[k]=c1;
                        }
			            int cc1=fLowClass[k];
			            int cc2=c1+c2-cc1;
                        pairInd++;
                    } // for c2
                } // for c1
            }  // for k
        } // if two class method

	    fFinePercent=0.90;
        notifyListeners(1);
        // The selection size is capped at the number of candidate columns.
        int boundFeatures=fNumFeatures;
        if (fNumCandidateFeatures<fNumFeatures) {
            boundFeatures=fNumCandidateFeatures;
        }
        fActNumFeatures=0;
        // Example: 10 features over 3 pairs gives 3 per pair with remainder 1. The first pair
        // takes 4 and the other two take 3 each.
        int numPerPair=boundFeatures/fNumPairs;
        int remainder=boundFeatures-fNumPairs*numPerPair;
        // inds starts as 0..n-1 and is re-sorted by each pair's weights, ascending.
        int[]inds=CVector.seq(fNumCandidateFeatures);
        for(int pairInd=0; pairInd<fFeatureWeights.length; pairInd++) {
            // sort the ndx for feature weights
            CArrays.indexSort(inds, fFeatureWeights[pairInd]);
            fFinePercent=0.95;
            notifyListeners(1);
            // The selection below assumes ascending order: the largest weights at the end and the
            // smallest at the start.
            for(i=1; i<fNumCandidateFeatures; i++) {
                if (fFeatureWeights[pairInd][inds[i]]<
                            fFeatureWeights[pairInd][inds[i-1]]) {
                    CPredictorAlgImp.dumpArrays(i,counter,fFeatureWeights[pairInd],inds);
                    throw new IllegalStateException("while sorting later element is less than earlier");
                }
            }

            int extra=0;
            if (remainder>0) {
                extra=1;
                remainder--;
            }
            if (aCols==null) {
                // When no column group is given, one is built over numCols for the membership
                // test.
                aCols=new CGroup(numCols);
            }
            // gather up the features until we have the right number,
            // skipping features that are not in the candidate set
            int numZero=(numPerPair+extra)/2;
            int numOne=numPerPair+extra-numZero;
            CMJAUtil.debugPrintln("Candidates: "+fNumCandidateFeatures+" Num per pair: "+numPerPair);
            CMJAUtil.debugPrintln("Num for class 0: "+numZero+" num for class 1: "+numOne);
            // Walks down from the largest weight and keeps only features present in aCols.
            // fActNumFeatures accumulates across pairs, so with more than two classes both bounds
            // count from this pair's start. Two classes' pairs mirror each other, so there the
            // first pair takes numZero from the top and the rest of boundFeatures from the bottom.
            int pairStart=fNumClasses>2 ? fActNumFeatures : 0;
            int pairEnd=fNumClasses>2 ? pairStart+numZero+numOne : boundFeatures;
            for(i=fNumCandidateFeatures-1; i>=0 && fActNumFeatures<pairStart+numZero; i--) {
                int fInd=inds[i];
                if (aCols.hasElement(fInd)) {
                    fFeatureInds[fActNumFeatures]=fInd;
                    fActNumFeatures++;
                }
            }
            // The ascending pass stops at the point where the descending pass ended, so no feature
            // is picked twice within one pair. It keeps going until this pair has its share, or
            // with two classes until boundFeatures.
            int lastInd=i;
            for(i=0; i<=lastInd && fActNumFeatures<pairEnd; i++) {
                int fInd=inds[i];
                if (aCols.hasElement(fInd)) {
                    fFeatureInds[fActNumFeatures]=fInd;
                    fActNumFeatures++;
                }
            }
        }
        // Debug count of builds, passed to dumpArrays when the sort check fails.
        counter++;
	    fFinePercent=1.00;
        notifyListeners(1);
    }

    StringBuffer fBuf=new StringBuffer(1024);
    static final char kGctDelim='\t';

    public String getFeatureLine(int i) {
        // One buffer is reused, cleared on each call.
        fBuf.setLength(0);
        // Seven tab-separated fields from pair 0: weight, border, class 0 and class 1 means, their
        // deviations, then the feature index. The class 1 fields require at least two classes.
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
    public void SaveFeatures() throws IOException {
        SaveFeatures("features.gct");
    }
    
    public void SaveFeatures(String aFn) throws IOException {
        SaveFeatures(new File(aFn));
    }

    public void SaveFeatures(File aFile) throws IOException {
        BufferedWriter outFile=new BufferedWriter( new FileWriter(aFile));
        String tmp;
        // Writes one line for every candidate feature, not just the selected ones.
        for(int i=0; i<fFeatureWeights[0].length; i++) {
            tmp=getFeatureLine(i);
            outFile.write(tmp);
            outFile.newLine();
        }
        outFile.close();
    }
    
    int findClosestInd(float[][]aData, int aCol, float x) {
        // Returns the class row whose value at aCol is nearest x. Ties keep the earlier class, and
        // -1 is returned when there are no rows or every distance is NaN.
        float minDiff=Float.POSITIVE_INFINITY;
        int minInd=-1;
        for(int i=0; i<aData.length; i++) {
            float diff=Math.abs(x-aData[i][aCol]);
            if (diff<minDiff) {
                minDiff=diff;
                minInd=i;
            }
        }
        return minInd;
    }

    public CClusterData applyPredictor(float []aDataVec, int[]aDataInds) throws EThreadStopped {
        throw new UnsupportedOperationException(getClass()+" applyPredictor(float[] aDataVec, int[] aDataInds) not implemented");
    }

    public CClusterData[] applyPredictor(float [][]aData) throws EThreadStopped {
        CClusterData[]result=new CClusterData[aData.length];
        for(int i=0; i<aData.length; i++) {
            // Each row is scored without auxiliary data, so the raw class means are used.
            result[i]=applyPredictor(aData[i],(CDataset)null);
        }
        return result;
    }

    public CClusterData applyPredictor(CDataset d, int aRowInd, CDataset aux) throws EThreadStopped {
        if (aux==null) {
            return applyPredictor(d.getRow(aRowInd),(CDataset)null);
        }
        // With auxiliary data, the row itself is read from aux, and aux's class means decide the
        // nearest class.
        return applyPredictor(aux.getRow(aRowInd),aux);
    }

    // NOTE: I am ignoring cols because i don't expect it to be in the
    // algorithm.

    public CClassAssignments applyPredictor(CDataset d, CGroup aRows, CDataset aux) throws EThreadStopped {
        // Each result is stored under its row index from aRows.
        CClassAssignments ca=new CClassAssignments(fNumClasses,1,aRows.getNumItems());
        CGroup.Iterator i;
        i=aRows.begin();
        while (i.hasNext()) {
            int rowInd=i.nextInd();
            CClusterData clusterData=applyPredictor(d,rowInd, aux);
            clusterData.setDataID(rowInd);
            CMJAUtil.debugPrintln(clusterData.toString());
            ca.setClusterData(clusterData, rowInd);
        }
        return ca;
    }

    // Scores each class by the selected features and picks the best one.
    public CClusterData applyPredictor(float dataVec[], CDataset auxDataset) throws EThreadStopped  {
        // Scores only the first fActNumFeatures selected features from the last build. Every
        // per-feature contribution is non-negative.
        float []scores=new float[fNumClasses];
        int cInd=-1;
        int i=-1;
        int fInd=-1;
        for(i=0; i<fActNumFeatures; i++) {
            fInd=fFeatureInds[i];
            float x=dataVec[fInd];
            float s=0;
            if (fGeneMeans!=null) {
                // Standardizes with the whole-set gene statistics that only the normalizing
                // transform records.
                x=(x-fGeneMeans[0][fInd])/fGeneStds[0][fInd];
            }


            if (fMethod==kAllPairsMethod) {
                if(auxDataset==null) {
                    // In all-pairs mode the nearest class mean chooses which class receives this
                    // feature's vote.
                    cInd=findClosestInd(fFeatureMeans, fInd, x);
                } else {

                    cInd=findClosestInd(fAuxMeans, fInd, x);
                }
                if (cInd==-1) {
                    CMJAUtil.logMsg("COriginalMarkers::applyPredictor, bad feature "+fInd);
                    continue;
                }
                // only the border and weight of the first pair are used;
                // the closest class mean decides the vote.
                    int pairInd=0;
                    int newCInd=0;
                    // The border-side class is computed and only logged. It does not change cInd.
                    if (x<fFeatureBorders[pairInd][fInd]) {
                        newCInd=fLowClass[fInd];
                    } else {
                        newCInd=1-fLowClass[fInd];
                    }

                    if (newCInd!=cInd) {
                        CMJAUtil.debugPrintln("COriginalMarkers::applyPredictor, ignored sense of match switch");
                    }

                    int c1=1-cInd;
                    // Example: x=5, border 1, weight 3 gives diff 4, capped to 2.3, then 6.9,
                    // capped to 5.
                    float diff=Math.abs(x-fFeatureBorders[pairInd][fInd]);
		            if (diff>2.3) {
                        diff=2.3f;
                    }
		            s=Math.abs(diff*fFeatureWeights[pairInd][fInd]);
		            if (s>5.0) {
                        s=5;
                    }
                    scores[cInd]+=s;
                } else if (fMethod==kTwoClassMethod){
                
                for(int c1=0; c1<fNumClasses; c1++) {
                        float d1=Math.abs(x-fFeatureMeans[c1][fInd]);
                        float d2=Math.abs(x-fOtherMeans[c1][fInd]);
                        // A class gains |x - border| times its weight when x is closer to its mean
                        // than to its complement's. Otherwise its score so far is reset to zero.
                        if (d1<d2) {
                            scores[c1]+= Math.abs(x-fFeatureBorders[c1][fInd])
                                *fFeatureWeights[c1][fInd];
                        } else {
                            scores[c1]=0;
                        }
                    }
                    }
            // Progress grows cumulatively by 0.6*i/fActNumFeatures per feature.
            fFinePercent+=0.6*(i)/fActNumFeatures;
            notifyListeners(1);
         }
         float maxScore=Float.NEGATIVE_INFINITY;
         float sumScores=0;
         int maxInd=-1;
         // Ties go to the lowest class index.
         for(cInd=0; cInd<fNumClasses; cInd++) {
            sumScores+=scores[cInd];
            if (scores[cInd]>maxScore) {
                maxScore=scores[cInd];
                maxInd=cInd;
            }
         }
         CClusterData result=new CClusterData();
         result.setClassID(maxInd);
         // Maps the top share to [-1,1]. Example: scores 3 and 1 give 2*(0.75-0.5) = 0.5. All-zero
         // scores give 0/0, which is NaN.
         result.setConf((float)(2.0*(maxScore/sumScores - 0.5)));
         return result;
    }

    public void runBuild() {
        // Builds on every training row. No column group is passed, so buildPredictor builds its
        // own.
        int numRows=fTrnDataset.getNumRows();
        CGroup allRows=new CGroup(numRows);

        // Build derives its auxiliary data from the training dataset; apply log-transforms the test
        // rows, and applyPredictor standardises them with the trained gene statistics.
        CDataset cachedDataset=createAuxDataset(allRows, null,null);
        buildPredictor(allRows, null, cachedDataset);
    }

    public void runApply() throws EThreadStopped {
        
        int numRows=fTstDataset.getNumRows();
        CGroup allRows=new CGroup(numRows);

        CDataset cachedDataset=null;
        // Both log modes apply only the log10 filter to test rows. Without a transform, aux stays
        // null and raw class means are compared.
        if (fTransform!=kNoTransform) {
            CFilterParams p=new CFilterParams();
            p.addFilter(CFilterParams.kLog10);
            cachedDataset=fTstDataset.Filter(p);
        }
        fApplyResults=applyPredictor(fTstDataset,allRows,cachedDataset);
    }

    public void doRun() throws Exception {
        // Run mode 0 builds; any other value applies.
        if (fRunMode==0) {
            runBuild();
        } else {
            runApply();
        }
    }
}
