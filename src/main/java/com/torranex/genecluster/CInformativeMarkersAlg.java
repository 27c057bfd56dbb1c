/*
 * Builds and applies a weighted-voting two-class predictor over selected features. buildPredictor
 * may make a transformed copy of the training data (createAuxDataset, chosen by fTransform), ranks
 * features on it with fFsAlg, and caches per-class column means and stds. At prediction, fFunctor,
 * set in the same transform step, maps a raw row into that space. Each selected feature then votes
 * for its nearest class mean, scaled by its weight and its distance from the midpoint of the two
 * means. buildPredictor must run before applyPredictor, which needs the functor, feature set and
 * mean table; doRun picks between them by fRunMode.
 */
package com.torranex.genecluster;

import com.torranex.util.IVectorFunctor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Supports Informative Markers algorithm.
 * (Predictor algorithm interface)
 */
public class CInformativeMarkersAlg extends CPredictorAlgImp
    implements Serializable
{
    static final long serialVersionUID = 8565478138379003109L;

    /**
     * Transform codes for fTransform; createAuxDataset has cases only for kLog10,
     * kLog10NormColumns and kRatio, so kIdentity, kRank and any other value take its default
     * branch with a CMap functor.
     */
    static final int kIdentity = 0;
    static final int kLog10    = 1;
    static final int kLog10NormColumns = 2;
    static final int kRatio    = 3;
    static final int kRank     = 4;


    int fNumClasses;
    int fNumCandidateFeatures = 0;
    int fMaxPossibleFeatures = 0;
    int fActNumFeatures = 0;
    int fNumPairs;
    /**
     * Rows the current aux dataset was built for; null forces buildPredictor to rebuild it, which
     * is why a stopped build resets it.
     */
    CGroup fTrnRows;
    /**
     * Per-class column means and stds, indexed [class][column] over all columns, not only the
     * selected ones; prediction and save read rows 0 and 1.
     */
    float[][] fFeatureMeans;
    float[][] fFeatureStds;
    int fTransform = 0;

    CDataset fAuxDataset;
    CMatrixSummary fMatrixSummary = null;


    IFeatureSelectorAlg.CFeatureSet fFeatureSet;

    /**
     * Set true by the constructor; checkStorage reports it once and clears it.
     */
    boolean fStorageChanged = true;
    CFilterParams fFilterParams;
    /**
     * Maps a raw data vector into the space the features were ranked in; set by createAuxDataset
     * and required by applyPredictor.
     */
    IVectorFunctor fFunctor;

	/**
	 * Transform code 0 is kIdentity, handled by the default branch of createAuxDataset.
	 */
	CInformativeMarkersAlg (CDataset d, CClassAssignments ca)
    {
	    this(d, ca, 0);
    }


    CInformativeMarkersAlg(CDataset d, CClassAssignments ca, int aDataTransform)
    {
        fInd = 0;
        fTrnDataset = d;
        fTrnAssignments = ca;
        fTransform = aDataTransform;
        fNumClasses = ca.getNumClasses();
        setType("Weighted Voting");
        fStorageChanged = true;
    }


    /**
     * Logs the class being serialized, then writes the default form.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        System.out.println("Serializing: " + this.getClass());
        out.defaultWriteObject();
    }


    /**
     * Logs the class being deserialized, then reads the default form.
     */
    private void readObject(ObjectInputStream in) throws IOException,
                ClassNotFoundException
    {
        System.out.println("Deserializing: " + this.getClass());
        in.defaultReadObject();
    }


    /**
     * Builds a fresh instance on the same training data and transform, lets assignFrom copy
     * base-class state, then copies the counts and shares fAuxDataset by reference; feature set,
     * means, stds and functor are not carried over, so the clone needs its own build before
     * predicting.
     */
    public IPredictorAlg shallowClone()
    {
        CInformativeMarkersAlg newAlg =
            new CInformativeMarkersAlg(fTrnDataset, fTrnAssignments,fTransform);
        newAlg.assignFrom(this);
        newAlg.fNumClasses = fNumClasses;
        newAlg.fMaxPossibleFeatures = fMaxPossibleFeatures;
        newAlg.fActNumFeatures = fActNumFeatures;
        newAlg.fAuxDataset = fAuxDataset;
        newAlg.setNumFeatures(fNumFeatures);
        newAlg.checkStorage();
        return newAlg;
    }


    public double getPercentComplete() {
        return 0.0;
    }

    public int getNumClasses() {
        return fNumClasses;
    }

    public String toString() {
        return getName();
    }

    public String paramString() {
        return "paramString_" + getName();
    }


    /**
     * Creates the default SNR selector on first use, then asks it for fNumFeatures features; this
     * set comes straight from the selector, while fFeatureSet is only set by buildPredictor.
     */
    public int[] getFeatureInds() {
        checkFeatureSelector();
        return fFsAlg.getFeatureSet(fNumFeatures).getFeatureInds();
    }


    public IFeatureSelectorAlg.CFeatureSet getFeatureSet()
    {
        return fFeatureSet;
    }


    public void setNumFeatures(int aNumFeatures)
    {
       fNumFeatures = aNumFeatures;
    }


    /**
     * Returns true only on the first call after fStorageChanged was set, clearing the flag;
     * nothing is allocated here.
     */
    boolean checkStorage()
    {
        if (fStorageChanged) {
            fStorageChanged = false;
            return true;
        }
        return false;
    }

    void checkFeatureSelector() {
        if (fFsAlg == null)
            fFsAlg = new CSNRFeatureSelectorAlg(fTrnDataset, fTrnAssignments);
    }


    void initStorage() {
    }


    /**
     * Writes one tab-separated line per feature: column index, column label, selector weight, the
     * two class means, then the two class stds. The line count equals the column count of the mean
     * table, so buildPredictor must have run and fFsAlg must return that many features.
     */
    void save(File aFile) throws IOException
    {
        BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));
        StringBuffer buf = new StringBuffer(512);
        char delim = '\t';

        int numFeatures = fFeatureMeans[0].length;

        IFeatureSelectorAlg.CFeatureSet featureSet = fFsAlg.getFeatureSet(numFeatures);
        int[] featureInds = featureSet.getFeatureInds();
        float[] featureWeights = featureSet.getFeatureWeights();

        for (int i = 0; i < numFeatures; i++) {
            int featureInd = featureInds[i];
            buf.setLength(0);
            buf.append(featureInd);       buf.append(delim);
            buf.append(fTrnDataset.getColLabel(featureInd)); buf.append(delim);
            buf.append(featureWeights[i]);  buf.append(delim);
            buf.append(fFeatureMeans[0][featureInd]);  buf.append(delim);
            buf.append(fFeatureMeans[1][featureInd]);  buf.append(delim);
            buf.append(fFeatureStds[0][featureInd]);  buf.append(delim);
            buf.append(fFeatureStds[1][featureInd]);
            outFile.write(buf.toString());
            outFile.newLine();
        }
        outFile.close();
    }



   /**
    * Replaces fFilterParams and, by fTransform, filters the training data into fAuxDataset and
    * picks the matching functor. Only kRatio marks the filters row-dependent, which makes
    * buildPredictor redo this step when the training rows change.
    */
   public CDataset createAuxDataset(CGroup aRows) throws EThreadStopped {
        double fPercentDone = 0.0;
        CFilterParams p = new CFilterParams();
        fFilterParams = p;
        List params = null;

        switch (fTransform)
        {
           case kLog10:
              p.addFilter(CFilterParams.kLog10);
              // Log10 does not depend on which rows train the model, so the result can be reused
              // across builds.
              p.setRowDependent(false);
              fAuxDataset = p.applyFilters(fTrnDataset);
              fFunctor = new CFunctors.CLog10();
              break;

           case kLog10NormColumns:
              p.addFilter(CFilterParams.kLog10);
              fAuxDataset = p.applyFilters(fTrnDataset);
              fPercentDone = 0.10;
              notifyListeners(1);

              CMatrix m = fAuxDataset.getMatrix();
              CMatrixSummary ms = new CMatrixSummary(m);
              fPercentDone = 0.20;
              notifyListeners(1);

              // geneMeans and geneStds come from this new assignment rather than fTrnAssignments,
              // and only their row 0 feeds the offsets and scales.
              CClassAssignments ca = new CClassAssignments(2,1,fTrnDataset.getNumRows());
              float[][] geneMeans =  ms.getColMeansByClass(ca, aRows);
              float[][] geneStds =  ms.getColStdsByClass(ca, aRows);

              int numGenes = geneMeans[0].length;
              float[] offsets = new float[numGenes];
              float[] scales =  new float[numGenes];

              for (int i=0; i < numGenes; i++)
              {
                  offsets[i] = geneMeans[0][i];
                  // Scale is the reciprocal of the std: mean 2.0 and std 0.5 give offset 2.0 and
                  // scale 2.0; a zero std gives an infinite float scale.
                  scales[i] = 1.0f / geneStds[0][i];
              }

              fFunctor =  new CFunctors.CLog10NormColumns(offsets,scales);
              // normalizeRows works on rows, so transposing before and after applies it to the
              // columns, using the statistics of aRows; the functor carries the matching offsets
              // and scales for test vectors.
              m.Transpose(null, true);
              fPercentDone = 0.30;
              notifyListeners(1);
              m.normalizeRows(0.0f, 1.0f, aRows, true);
              fPercentDone = 0.35;
              notifyListeners(1);
              m.Transpose(null, true);
              break;

          case kRatio:
              // The ratio filter needs ranked features, so the selector is ranked on the raw
              // training data first; the filter gets 200 features, the selector and the rows, and
              // its first output parameter, an int array, configures CRatio.
              fFsAlg.setDataset(fTrnDataset);
              fFsAlg.rankFeatures(aRows);
              params = CMJAUtil.createList(3);
              int numFeatures = 200;
              params.add(new Integer(numFeatures));
              params.add(fFsAlg);
              params.add(aRows);
              p.addFilter(CFilterParams.kRatio,params);
              // Row-dependent because the ratio features are chosen from aRows.
              p.setRowDependent(true);
              fAuxDataset = p.applyFilters(fTrnDataset);
              fFunctor =  new CFunctors.CRatio((int[]) p.getFilterDesc(0).fOutParams.get(0));
              break;
          default:
            // No transform: fAuxDataset keeps its earlier value, null on a first build.
            fFunctor =  new CFunctors.CMap();
            break;

        }

        return fAuxDataset;
   }


   /**
    * Developes a model on the train rows.
    * If row dependence changes, then new auxilary datasets need to be created.
    */
    public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aAuxDataset)
        throws EThreadStopped
    {

        try {
            // Rebuilds on the first build, or when the filters are row-dependent and aRows differs
            // both by reference and by equals. fFilterParams is non-null whenever fTrnRows is,
            // since both are set in this block.
            if (fTrnRows == null || (fFilterParams.isRowDependent() && (fTrnRows != aRows) && !fTrnRows.equals(aRows)))
            {
                // Because of trichotomy between aux dataset, null, and fTrnDataset
                // (for case fTransform == 0) we have the following coding idiom.

                CMJAUtil.debugPrintln("CInformativeMarkers::creating new aux dataset");
                fAuxDataset = createAuxDataset(aRows);
                fTrnRows = aRows;
                // Any transform code above 0 must yield an aux dataset; without one the selector
                // keeps its current dataset.
                if (fTransform > 0)  Assert.asssert(fAuxDataset != null);
                if (fAuxDataset != null)
                    fFsAlg.setDataset(fAuxDataset);// new data opportunity.
            }

            // Ranking runs on every build, even when the aux dataset is reused, so the feature set
            // follows aRows.
            fFsAlg.rankFeatures(aRows);

            fFeatureSet =  fFsAlg.getFeatureSet(fNumFeatures);
            computeMeans(aRows);
            computeStds(aRows);
        }
        catch (EThreadStopped e)
        {
            // A stopped build clears the cached model so the next build starts again from
            // createAuxDataset instead of using partial state.
            fAuxDataset = null;
            fTrnRows = null;
            fFeatureMeans = null;
            fFeatureStds = null;
            throw e;
        }
    }



     /**
      * Reuses the mean table the SNR selector computed while ranking; other selectors get a
      * CMatrixSummary over the aux dataset, or the training data when there is none, made once and
      * cached.
      */
     void computeMeans(CGroup aRows) {
         if (fFsAlg instanceof CSNRFeatureSelectorAlg){
             CSNRFeatureSelectorAlg snrAlg = (CSNRFeatureSelectorAlg)fFsAlg;
             fFeatureMeans =  snrAlg.getMeanTable();
         }
         else {
             if (fMatrixSummary == null)
             {
                 if (fAuxDataset == null)
                     fMatrixSummary = new CMatrixSummary(fTrnDataset);
                 else
                     fMatrixSummary = new CMatrixSummary(fAuxDataset);
             }
             fFeatureMeans = fMatrixSummary.getColMeansByClass(fTrnAssignments, aRows);
         }
    }


    /**
     * Same source choice as computeMeans; both share fMatrixSummary, so whichever runs first
     * creates it.
     */
    void computeStds(CGroup aRows) {
         if (fFsAlg instanceof CSNRFeatureSelectorAlg){
             CSNRFeatureSelectorAlg snrAlg = (CSNRFeatureSelectorAlg)fFsAlg;
             fFeatureStds = snrAlg.getStdTable();
         }
         else {
             if (fMatrixSummary == null)
             {
                 if (fAuxDataset == null)
                     fMatrixSummary = new CMatrixSummary(fTrnDataset);
                 else
                     fMatrixSummary = new CMatrixSummary(fAuxDataset);
             }
             fFeatureStds = fMatrixSummary.getColStdsByClass(fTrnAssignments, aRows);
         }
    }


    /**
     * Returns the class whose mean for aCol is nearest to x; the divisor is fixed at 1, so aStds
     * has no effect. Ties keep the lower index, and -1 comes back if aMeans has no rows. Means 2.0
     * and 4.0 with x = 3.5 give distances 1.5 and 0.5, so class 1.
     */
    int findClosestCentroid(float[][] aMeans, int aCol, float x, float[][] aStds) {
		float minDiff = Float.POSITIVE_INFINITY;
        int minInd = -1;
		for (int c = 0; c < aMeans.length; c++) {
            float s1 = 1;
			float diff =  Math.abs(x - aMeans[c][aCol])/s1;
			if (diff < minDiff) {
				minDiff = diff;
				minInd  = c;
			}
		}
        return minInd;
    }


    /**
    * Predict a the class for each of the test rows.
    */
    public CClassAssignments applyPredictor(CDataset d, CGroup aRows, CDataset aux)
    {
        // Results are stored by row index; the column map is built once for the whole dataset, and
        // aux is not read.
        CClassAssignments ca = new CClassAssignments(fNumClasses, 1, aRows.getNumItems());
        int[] dataInds = createMap(d.getColLabels());
        CGroup.Iterator rowIter = aRows.begin();
        while(rowIter.hasNext()) {
            int rowInd = rowIter.nextInd();
            CClusterData clusterData = applyPredictor(d.getRow(rowInd), dataInds);
            clusterData.setDataID(rowInd);
            ca.setClusterData(clusterData,rowInd);
            CMJAUtil.debugPrintln(clusterData.toString(),false);
        }
        return ca;
    }


    /**
    * Predict a class assignment for the specified data vector using this predictor.
    */
	public CClusterData applyPredictor(float[] aDataVec, int[] aDataInds)
	{
	    float[] scores = new float[fNumClasses];
        int fInd = 0, cInd = 0,  i = 0;

        Assert.asssert(aDataVec != null);
        Assert.asssert(fFunctor != null);
        float[] dataVec = fFunctor.apply(aDataVec, aDataInds);
	    int[] featureInds = fFeatureSet.getFeatureInds();
        float[] featureWeights = fFeatureSet.getFeatureWeights();
        CMJAUtil.debugPrintln("CInformativeMarkers::applyPredictor: Feature Length: " + featureInds.length);
        for (i = 0; i < featureInds.length; i++)
        {
            fInd = featureInds[i];
            float fWeight = featureWeights[i] ;
            float x = dataVec[fInd];
            if (CMissingDataVector.isMissingValue(x)) {
               CMJAUtil.logMsg("Missing Feature: " + fTrnDataset.getColLabel(fInd));
               continue;
            }


           //get closest centroid
           cInd = findClosestCentroid(fFeatureMeans, fInd, x, fFeatureStds);

           int pairInd  = 0;
		   int c1 = 1 - cInd;
           // midpoint between the two class means
           float mode =  (fFeatureMeans[0][fInd] + fFeatureMeans[1][fInd])/2;

           float diff = Math.abs(x - mode);

           float kDiffThreshold = 2.3f;
           if (diff > kDiffThreshold)
               diff  = kDiffThreshold;

           float s = Math.abs(diff*fWeight);
           // cap the vote of a single feature
           if (s > 5.0f)
               s = 5.0f;
           scores[cInd] += s;
	       CMJAUtil.debugPrintln("Feature[" + fInd + "] Weight[" + fWeight + "] x[" + x + "] border[" + mode + "] diff[" + diff + "] s[" + s + "]");
        }
        //choose best candidate.
        float maxScore = Float.NEGATIVE_INFINITY;
        float sumScores = 0.0f;
        int maxInd=-1;
        for (cInd=0; cInd < fNumClasses; cInd++) {
            sumScores += scores[cInd];
            if (scores[cInd] > maxScore) {
                maxScore = scores[cInd];
                maxInd = cInd;
            }
        }
        CClusterData result  = new CClusterData();
        result.setClassID(maxInd);
        // Rescales the winner's share of the total vote from 0.5..1 to 0..1 for two classes:
        // scores 3 and 1 give 2*(0.75 - 0.5) = 0.5. If every feature was missing, all scores are
        // 0, class 0 wins and 0/0 makes the confidence NaN.
        result.setConf((float)(2.0* (maxScore/sumScores - 0.5)));
        return result;
	}

	/**
	 * Builds on a group sized to the training row count, with no column group and no aux dataset.
	 */
	public void runBuild() throws EThreadStopped
    {
        int numRows = fTrnDataset.getNumRows();
        CGroup allRows = new CGroup(numRows);
        buildPredictor(allRows, null, null);
    }



	public void runApply() throws EThreadStopped
    {
        CGroup allRows = new CGroup(fTstDataset.getNumRows());
        // Passed only as the aux argument, which the dataset overload does not read; test rows go
        // through fFunctor instead.
        CDataset cachedDataset = fAuxDataset; // transformed expression data
        fApplyResults = applyPredictor(fTstDataset, allRows, cachedDataset);

    }

    public void doRun() throws Exception
    {
        // Mode 0 builds, 1 applies; any other value throws.
        if (fRunMode == 0)
            runBuild();
        else if (fRunMode == 1)
            runApply();
        else
            throw new IllegalStateException("::doRun()-unknown run mode " + fRunMode);
    }



}
