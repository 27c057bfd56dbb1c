/*
 * Estimates per-class probability densities of feature values by summing Gaussian kernels centred
 * on the training samples. train sorts each selected column over the chosen rows and gives every
 * sample a kernel width from the gaps to its sorted neighbours, then stores the rows for later
 * queries. getProb averages those kernels over the rows of one class at a query value, so train
 * must run first. computeEstimates separately builds, for each column and class, a
 * kNumPoints-sample density curve over a widened value range, adding into fProbs, which must then
 * hold one row of at least kNumPoints entries per class.
 */
package com.torranex.genecluster;

import java.io.Serializable;
import java.util.Arrays;

public class CClassDensity extends CRunnableAlgImp implements Serializable {
    /**
     * Square root of pi, used by getProb to scale the averaged kernel sum.
     */
    double kPI = Math.sqrt(3.1415926535897962);
    CDataset fDataset;
    CClassAssignments fAssignments;
    CMatrixSummary fMatrixSummary;

    public CDataset getDataset() {
	return fDataset;
    }
    public CClassAssignments getClassAssignments() {
	return fAssignments;
    }
    int fMaxFeatures;
    int fNumClasses;
    int kNumPoints = 1000;
    double[][] fProbs;
    
    // Feature Selection related.
    CSNRFeatureSelectorAlg fSnrFs = null;

    float[][] fSigmas;
    CGroup[] fGroups;
    CGroup fRows;

    CClassDensity(CDataset d, CClassAssignments ca) {
	fDataset = d;
	fAssignments = ca;
	fMatrixSummary = new CMatrixSummary(fDataset);
	fMaxFeatures = d.getNumCols();
	fNumClasses = ca.getNumClasses();
	fProbs = null;
    }
    public void doRun() throws Exception { }
    public void setRows(CGroup aRows) {
	fRows = aRows;
    }
    /**
     * Averages unnormalised Gaussian kernels of rows in the given class, using each row's own
     * value as mean and its width from train. Rows with zero width are skipped and not counted,
     * and with no counted rows the result is 0. Example: one row with mean 2 and width 1, queried
     * at 3, gives exp(-0.5)/(1*kPI), about 0.342.
     */
    double getProb(float aVal, int aFeatureInd, int aClassInd) {
	float[][] theData = fDataset.getData();

	CGroup.Iterator jj = fRows.begin();
	int numPoints = 0;
	double prob = 0;
	while(jj.hasNext()) {
	    int j = jj.nextInd();
	    int c = fAssignments.getClassID(j);
	    if (c != aClassInd)
		continue;

	    float mean = theData[j][aFeatureInd];
	    float sigma = fSigmas[j][aFeatureInd];
	    if (sigma == 0) {
		CMJAUtil.debugPrintln("** CClassDensity::getProb: sigma equals 0 **");
		continue;
	    }

	    double e1 = -0.5 * Math.pow((aVal-mean)/sigma, 2);
	    double p1 = Math.exp(e1) / sigma;
	    prob += p1;
	    numPoints++;
	}

	if (numPoints > 0) {
	    prob /= (numPoints * kPI);
	}

	return prob;
    }

    public void rankFeaturesByComplements(CGroup aRows) {
	CGroup fComplementRows = null;

    }

    void computeEstimates(CGroup aRows, CGroup aCols) {
	int numRows = fDataset.getNumRows();
	int numCols = fDataset.getNumCols();
	float[][] theData = fDataset.getData();

	// Express the data for each feature by class.
	float[][] tmpData = new float[fNumClasses][numRows+1]; 
		
	// Keep track of the class sizes.
	int[] num = new int[fNumClasses];
  
	if (null == aCols)  aCols = new CGroup(numCols);
	if (null == aRows)  aRows = new CGroup(numRows);
	// Class minima and maxima for every column are computed once over the chosen rows before the
	// per-column loop reads them.
	fMatrixSummary.calculateMinMax(fAssignments, aRows);
	CGroup.Iterator ii = aCols.begin();
	while (ii.hasNext()) {
	    int i = ii.nextInd();
	    // Clear the number.
	    Arrays.fill(num, 0);
	    // Clear the data.
	    for (int k=0; k<fNumClasses; k++)
		Arrays.fill(tmpData[k], 0);
		
	    CGroup.Iterator jj = aRows.begin();
	    while(jj.hasNext()) {
		int j = jj.nextInd();
		int c = fAssignments.getClassID(j);
		// Class ids are used directly as indices, so they must lie in [0, fNumClasses).
		tmpData[c][num[c]] = theData[j][i];
		num[c]++;
	    }

	    // Post-process all the classes.
	    for (int c=0; c<fNumClasses; c++) {
		float tmpMin = fMatrixSummary.getColMin(i, c);
		// The range is widened by half the magnitude of each bound, e.g. a minimum of 4 and a
		// maximum of 10 give 2 and 15.
		float min = tmpMin - Math.abs(tmpMin/2.0f);
		float tmpMax = fMatrixSummary.getColMax(i, c);
		float max = tmpMax + Math.abs(tmpMax/2.0f);
		float[] classData = tmpData[c];
		double[] pArr = fProbs[c];

		// Sort this class.
		Arrays.sort(classData, 0, num[c]);
		if (num[c] > 1) {
		    // Extends the sorted samples by repeating the last gap, e.g. 1, 3, 4 gain a 5, so the
		    // last kernel gets width 1. A single sample 2 gains 4, giving width 2.
		    classData[num[c]] = 2.0f*classData[num[c]-1]-classData[num[c]-2];
		} else if (num[c] == 1) {
		    classData[1] = 2.0f*classData[0];
		}

		double totalP = 0;
		for (int pointInd=0; pointInd<kNumPoints; pointInd++) {
		    CMJAUtil.debugPrintln("Computing for point: " + 
					  Integer.toString(pointInd));
		    // The grid runs from min up to one step short of max, since pointInd stops at
		    // kNumPoints-1.
		    float x = min + (max-min) * ((float)pointInd/kNumPoints);
		    for (int ind=0; ind<num[c]; ind++) {
			float mean = classData[ind];
			float sigma = classData[ind+1]-classData[ind];
			double e1 = -0.5 * Math.pow((x-mean)/sigma, 2);
			double p1 = Math.exp(e1) / sigma;
			pArr[pointInd] += p1;
		    }
		    totalP += pArr[pointInd];
		}
		// The curve is scaled by its total over all grid points.
		CVector.divideBy(pArr, totalP);
	    }
	}
    }

    void train(CGroup aRows, CGroup aCols) {
	int numRows = fDataset.getNumRows();
	int numCols = fDataset.getNumCols();
	fAssignments.getNumClasses();
	float[][] theData = fDataset.getData();

	if (null == aCols)  aCols = new CGroup(numCols);
	if (null == aRows)  aRows = new CGroup(numRows);
	fRows = aRows;

	// Widths are kept per data row and column, but only the chosen rows and columns are filled.
	fSigmas = new float[numRows][numCols];
	int numData = aRows.getNumItems();
	float[] tmpData = new float[numData];

	CGroup.Iterator ii = aCols.begin();
	while (ii.hasNext()) {
	    int i = ii.nextInd();

	    int ind = 0;
	    CGroup.Iterator jj = aRows.begin();
	    while(jj.hasNext()) {
		int j = jj.nextInd();
		tmpData[ind] = theData[j][i];
		ind++;
	    }

	    Arrays.sort(tmpData); // Sort the data.
	    jj = aRows.begin();
	    while(jj.hasNext()) {
		int j = jj.nextInd();
		float x = theData[j][i];
		// With duplicate values the search may land on any equal entry, so a neighbour can equal x
		// and add a zero gap.
		int xInd = Arrays.binarySearch(tmpData, x);
		float hiVal = Float.NEGATIVE_INFINITY;
		float loVal = Float.MAX_VALUE;

		// If +1 still in range
		if (xInd+1 < numData) {
		    hiVal = tmpData[xInd+1];
		}
		if (xInd-1 >= 0) {
		    loVal = tmpData[xInd-1];
		}
		float sigma = 0;
		int numPoints = 0;
		if (hiVal != Float.NEGATIVE_INFINITY) {
		    sigma += (hiVal - x);
		    numPoints++;
		}
		if (loVal != Float.MAX_VALUE) {
		    sigma += (x - loVal);
		    numPoints++;
		}

		if (numPoints >= 1) {
		    // Width is the mean gap to the existing neighbours, e.g. sorted 1, 4, 6 give 4 a width
		    // of 2.5 and 1 a width of 3. A lone sample gets width 1.
		    sigma /= (float)numPoints;
		} else {
		    sigma = 1;
		}
		// A zero width falls back to the value's magnitude, or a third of it above 100, e.g. 300
		// gives 100.
		if (sigma == 0) {
		    sigma = Math.abs(x);
		    if (x > 100) {
			sigma = Math.abs(x/3.0f);
		    }
		}
		fSigmas[j][i] = sigma;
	    }
	}
    }
}
