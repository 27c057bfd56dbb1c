/*
 * Cross-validates a wrapped predictor. doRun splits the chosen rows into blocks, either fixed-size
 * (fLeaveOut) or fold-based (fFold). For each block it trains on the remaining rows and predicts
 * the held-out rows, storing one result per row in fResults. It also counts how often each column
 * is selected as a feature and records that feature's weight. Afterwards the features with
 * positive counts are ordered by count, stored as a named feature summary in the global object
 * manager, and listed in feat.txt. createResults turns fResults into scored prediction results, so
 * it needs a finished doRun.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.log4j.Category;

	public class CXvalAlg 
	extends CRunnableAlgImp 
	implements IAlgListener, ILoopableFeaturesAlg, IPredictorValAlg, Serializable {
		
	  static Category	fCat = Category.getInstance(CXvalAlg.class);	
	  /**
	   * Used only when fFold is 0; it also sets the progress denominator in doRun.
	   */
	  int		fLeaveOut = 1; // number of rows left out per block
		float		fPerformance;
		float		fAbstain;
		CClusterData		fResults[];
		IPredictorAlg		fAlg;
		/**
		 * A nonzero value makes doRun split blocks with the fold overload of beginBlock instead of
		 * by fLeaveOut.
		 */
		float		fFold = 0;
    CGroup	fRows;
    
		long	fMaxIterations = 0, fCurIteration = 0;
    
    /**
     * fFeatureCounts[c] is the number of blocks whose predictor selected column c; fFeatureWeights
     * is indexed [column][row].
     */
    int		fFeatureCounts[];
    float	fFeatureWeights[][];
    
		CXvalAlg(IPredictorAlg aAlg, int aLeaveOut) {
			fAlg = aAlg;
			fLeaveOut = aLeaveOut;
			fAlg.addAlgListener(this);
			setGeneralLabel("Xval Algorithm");
		}
		
		CXvalAlg(IPredictorAlg aAlg, float aFold) {
			this(aAlg, aFold, null);
		}
		
		/**
		 * A null aRows leaves fRows null, and doRun then fills it with a group of all rows.
		 */
		CXvalAlg(IPredictorAlg aAlg, float aFold, CGroup aRows) {
			fAlg = aAlg;
			fFold = aFold;
      if (fFold == 0) {
      	fLeaveOut = 1;
      }
      if (aRows != null) fRows = new CGroup(aRows);
			fAlg.addAlgListener(this);
		}
		
	  public void setPredictorAlg(IPredictorAlg aAlg) {
	  	fAlg = aAlg;
	  }
	  
		public CClusterData[] getResults() {return fResults;}
		
		public int	getNumClasses() {
			return fAlg.getAssignments().getNumClasses();
		}

		public IPredictorAlg	getPredictorAlg() {
			return fAlg;
		}
		
		/**
		 * Reallocates only when the row count changed, so an unchanged dataset keeps the same
		 * array, which doRun then nulls.
		 */
		void	checkStorage() {
			if (fResults == null || fResults.length != getDataset().getNumRows()) fResults = new CClusterData[getDataset().getNumRows()];
		}
		public void setNumFeatures(int aNumFeatures) {
			fAlg.setNumFeatures(aNumFeatures);
		}
		public CClassAssignments getAssignments() {
			return fAlg.getAssignments();
		}
		public int getNumFeatures() {
			return fAlg.getNumFeatures();
		}
		public CDataset getDataset() {
			return fAlg.getDataset();
		}
		public int[] getFeatureCounts() {
			return fFeatureCounts;
		}
		public void doRun() throws Exception {
			
			CDataset theDataset = getDataset();
		  float[][]	theData = theDataset.getData();
		  String[] dItemLabels = theDataset.getRowLabels();
			int numRows = theData.length;
			// For example, 10 rows with fLeaveOut 3 give 3 blocks, and that 3 becomes
			// fMaxIterations, the denominator for fFinePercent.
			int		numSwaps = numRows / fLeaveOut;
			int		remainder = numRows - numSwaps*fLeaveOut;
			long	upIters = numSwaps;
			fMaxIterations = upIters;
			fCurIteration = 0;
			checkStorage();
			CDataset cachedDataset = null;
		  CGroup allCompounds = new CGroup(numRows);
		  int maxFeatures = theDataset.getNumCols();
		  fFeatureCounts = new int[maxFeatures];
		  fFeatureWeights = new float[maxFeatures][numRows];
			
		  // fRows is a field, so the group made here is reused by later runs; nulling fResults
		  // leaves rows outside fRows without a result.
		  if (fRows == null) fRows = new CGroup(numRows);
      Arrays.fill(fResults,null);
      
      CGroup.BlockIterator jj = null;
      if (fFold == 0.0f) jj = fRows.beginBlock(fLeaveOut);
      else jj = fRows.beginBlock(fFold);
      while (jj.hasNext()) {
      	CGroup tstGroup = jj.next();
		  	// Training uses every row of fRows except the held-out block.
		  	CGroup trnGroup = fRows.omit(tstGroup);
		  	CMJAUtil.debugPrintln("CXvalAlg: trn rows " + trnGroup.toString());
		  	CMJAUtil.debugPrintln("CXvalAlg: tst rows " + tstGroup.toString());
		    fAlg.buildPredictor(trnGroup,null,cachedDataset);
        CClusterData	tmpData[] = fAlg.applyPredictor(theDataset,tstGroup, theDataset.getColLabels());

        int curInd = 0;
        // tmpData is read in the order tstGroup iterates, so the predictor must return results in
        // that order.
        for (CGroup.Iterator iii = tstGroup.begin(); iii.hasNext();) {
        	int i3 = iii.nextInd();
        	fResults[i3] = tmpData[curInd];
		  		curInd++;
        }
        IFeatureSelectorAlg.CFeatureSet fs = fAlg.getFeatureSet();
		  	int		numFeatures = fs.getNumFeatures();
        int featureInds[] = fs.getFeatureInds();
        float featureWeights[] = fs.getFeatureWeights();
        // Weights are recorded only in the column of the block's smallest row index; with one row
        // per block that is the held-out row itself.
        int i = tstGroup.getMin();
		  	CMJAUtil.debugPrintln("CXvalAlg: Features for sample: " + i + " " +  theDataset.getRowLabel(i),false);
        CMJAUtil.debugPrint("CXvalAlg: Num[" + numFeatures + "] ",false);
        for (int ii = 0; ii < numFeatures; ii++) {
        	int fInd = featureInds[ii];
		  	  // Feature indices beyond the dataset's column count are logged and not counted.
		  	  if (fInd >= fFeatureCounts.length) {
		  	  	CMJAUtil.debugPrintln("CXvalAlg::skipping feature " + fInd);
		  	  } else {
		  	    fFeatureCounts[fInd]++;
		  	    // For COriginalMarkers the weight array is indexed by column index; for other
		  	    // predictors it is indexed by position in the feature set.
		  	    if (fAlg instanceof COriginalMarkers)  fFeatureWeights[fInd][i] = featureWeights[fInd];
		  	    else fFeatureWeights[fInd][i] = featureWeights[ii];
        	CMJAUtil.debugPrint(" (" + fInd + ", " + featureWeights[ii] + ")",false);
		  	  }
        }
		  	CMJAUtil.debugPrintln(null,false);
			  fCurIteration += tstGroup.getNumItems();
				fFinePercent = ((double)fCurIteration) / fMaxIterations;
				notifyListeners(1);
				CThreads.checkRunState();
				Thread.yield();
      } // end while more blocks
       
      int		fInds[] = new int [fFeatureCounts.length];
      // The backward scan keeps the trailing run of sorted entries whose counts are positive.
      CArrays.indexSort(fInds, fFeatureCounts, true);
      int ii;
      for (ii = fInds.length-1; ii > -1; ii--) {
      	if (fFeatureCounts[fInds[ii]] <= 0) break;
      }
      if (ii < fInds.length) {
        int goodInds[];
        // Example: 5 columns where the scan stops at ii = 2 keep entries 3 and 4, so goodLen is 2;
        // with no zero count, ii ends at -1 and every column is kept.
        int goodLen = fInds.length-ii-1;
         goodInds = new int[goodLen];
         System.arraycopy(fInds, ii+1, goodInds, 0, goodInds.length);
         // Reversing puts the last sorted entry first.
         CMath.reverse(goodInds);
         float goodWeights[][] = new float[goodInds.length][numRows];
         for (ii = 0; ii < goodInds.length; ii++) {
          	int fInd = goodInds[ii];
         	System.arraycopy(fFeatureWeights[fInd], 0, goodWeights[ii], 0, numRows);
         }
         CFeatureSummary fs = new CFeatureSummary(theDataset,
           goodInds, goodWeights);
         CObjectManager om = CGlobals.getObjectManager();
         fs.setName(CObjectManager.getUniqueName("feature set"));
         om.add(fs);

        try {
        	// The file goes to the working directory, one tab-separated line per kept feature
        	// (label, description, count); an IOException is only logged, so the summary is still
        	// registered.
        	File aFile = new File("feat.txt");
          BufferedWriter outFile = new BufferedWriter(new FileWriter(aFile));
         
          for (ii = 0; ii < goodInds.length; ii++) {
          	int fInd = goodInds[ii];
  		      String outStr =
  		      	theDataset.getColLabel(fInd) + "\t" +
						theDataset.getColDesc(fInd) + "\t" +
				  	fFeatureCounts[fInd];
				  outFile.write(outStr); 
				  outFile.newLine();
			  }
			  outFile.close();
			} catch (IOException e) {
				CMJAUtil.debugPrintln("CXvalAlg::IOException " + e.getMessage());
			}
		  }
		}
		public CPredictionResults createResults(CClassAssignments aTrueClasses) {
			return createResults(aTrueClasses, 0);
		}
		/**
		 * Predicted classes come straight from fResults and are scored against aTrueClasses at
		 * threshold aConf. The result is named "<name>_<numFeatures>_<type>", made unique through
		 * the object manager.
		 */
		public CPredictionResults createResults(CClassAssignments aTrueClasses, float aConf) {
			CClassAssignments predClasses = new CClassAssignments(aTrueClasses.getNumClasses(), 1, fResults.length);
			predClasses.setClusterData(fResults);
			aTrueClasses.computePerformance(predClasses, aConf);
			// The results hold a shallow clone rather than the live predictor, which later runs
			// may change.
			IPredictorAlg pAlg = getPredictorAlg().shallowClone();
			CPredictionResults pr = new CPredictionResults(pAlg, predClasses, aTrueClasses);
			pr.setThreshold(aConf);
			StringBuffer	sb = new StringBuffer(256);
			sb.append(getName()).append("_").append(Integer.toString(pAlg.getNumFeatures())).append("_").append(pAlg.getType());
      CObjectManager om = CGlobals.getObjectManager();
      String finalName = om.getUniqueName(sb.toString());
			pr.setName(finalName);
			pr.setDataset(getDataset());
			return pr;
		}
		
		/** Updates progress from the wrapped predictor. */
		public void	algIterated(CListenerParams params) {
		  Object theAlg = params.getObject();
		  if (theAlg instanceof IPredictorAlg) {
		    IPredictorAlg pAlg = (IPredictorAlg)theAlg;
		    double      p = pAlg.getPercentComplete();
		    fFinePercent = (fCurIteration+p)/ fMaxIterations;
		  }
			notifyListeners(1);	
	  }

		public void algBegin(CListenerParams info) {}
		public void	algAborted(CListenerParams info) {}
		public void	algEnd(CListenerParams info) {}
		public void	stateChanged(CListenerParams info){}

		public float getErrorRate() {
			// Scores against the predictor's own assignments at threshold 0, building a new result
			// object on each call.
			CPredictionResults pr = createResults(fAlg.getAssignments());
			return pr.getPerformanceSummary().getRealErrorRate();
		}
		/**
		 * Mean and variance are not computed here and are always 0.
		 */
		public float getMeanErrorRate() {
			return 0f;
		}
		public float getVarErrorRate() {
			return 0f;
		}

	}
