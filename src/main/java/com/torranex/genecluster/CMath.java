/*
 * Static numeric helpers shared by the package. A generator seeded with 3 drives random subsets,
 * permutations, random ints and random class labels. Because it is shared, setSeed and every draw
 * change the sequence all other callers see. A standard normal CDF table is built once at class
 * load, and getNormalCDF reads from it. Other helpers cover Gaussian density, factorials and
 * combinations, in-place swaps, histograms and prefix offsets, and tolerance comparisons. A
 * dataset reordering also reorders parallel panel lists.
 */
package com.torranex.genecluster;

import com.torranex.category.LabelSet;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CMath {
    static Random fRNG = new Random(3L);
	
    /**
     * Builds a running Riemann sum of the standard normal density from x = -4 in steps of 0.001.
     * Entry i holds the area up to x = -4 + (i-1)*0.001, and entry 8001 is pinned to 1.
     * GaussianPDF is unnormalised, so each term is divided by sqrt(2π).
     */
    private CMath() {
        int i = 1;
        fNormalVals[0] = 0f;
        fNormalVals[8001]=1f;
        for (double x = -4; i <= 8000; x += 0.001, i++) {
            fNormalVals[i] = fNormalVals[i - 1] + (float)(GaussianPDF(x, 0.0, 1.0) * 0.001 / Math.sqrt(2.0 * Math.PI));
        }
    }

    /**
     * Declared above the static block so the array already exists when the block's constructor
     * call fills it; moving it below would leave it null there.
     */
    static float[] fNormalVals = new float[8002];

    static {
        new CMath();
    }

    public static float getNormalCDF(float x, float aMean, float aStd) {
        x = (x - aMean)/aStd;
        // Example: z = 0 gives (0+4)*1000+1 = 4001, the sum over [-4, 0), about 0.5. Any z far
        // below -4 clamps to entry 0 (value 0), and any z above 4 clamps to entry 8001 (value 1).
        int ind = (int)((x + 4)*1000) + 1;
        if (ind < 0) ind = 0;
        else if (ind > 8001) ind = 8001;
        return fNormalVals[ind];
    }

    public static Random getRNG() {
        return fRNG;
    }

    public static void setSeed(long aSeed){
    	fRNG.setSeed(aSeed);
    }
    
    /**
     * Returns exp(-z²/2) without the 1/(σ√(2π)) factor, so the peak is 1 at the mean. At one
     * standard deviation it is about 0.607.
     */
    public static double GaussianPDF(double x, double aMean, double aStd){
    	return Math.exp(-Math.pow((x-aMean)/aStd,2.0)/2.0);
    }

    public static double GaussianPDF(double x){
    	return CMath.GaussianPDF(x,0.0,1.0);
    }

    /**
     * Only the first aNum entries of x are read, so x must hold at least that many.
     */
    public static double[] GaussianPDFArray(int aNum, double[] x, double aMean, double aStd){
    	double[] y = new double[aNum];
    	for(int i=0;i<aNum;i++) y[i] = Math.exp(-Math.pow((x[i]-aMean)/aStd,2.0)/2.0);
    	return y;
    }

    public static double[] GaussianPDFArray(int aNum, double[] x){
    	return CMath.GaussianPDFArray(aNum, x, 0.0, 1.0);
    }

    public static int[] randomSubset(int aNum, int aMaxVals){
    	return randomSubset(aNum, aMaxVals, fRNG);
    }
    
    /**
     * Partial Fisher–Yates shuffle. It draws slot r from the i live entries of the pool, takes
     * that value, then moves the last live entry into slot r. This makes the values distinct, in
     * draw order, from 0..aMaxVals-1, with aNum clamped to aMaxVals. Example: for aMaxVals = 5 and
     * aNum = 2, r is drawn from 0..4 and then from 0..3.
     */
    public static int[] randomSubset(int aNum, int aMaxVals, Random aRNG){
		if (aNum > aMaxVals)
			aNum = aMaxVals;
	    int tmpInds[] = new int[aMaxVals];
	    for(int i=0; i<aMaxVals; i++) tmpInds[i] = i;
	    int inds[] = new int[aNum];
	    int j=0;
		int r;
	    for(int i=aMaxVals; i>aMaxVals-aNum; i--){
	    	r = (int)(aRNG.nextFloat() * i);
	    	inds[j] = tmpInds[r];
	    	tmpInds[r] = tmpInds[i-1];
	    	j++;
	    }
	    return inds;
    }

	public static int[] permuteInPlace(int[] aArr) {
		return permuteInPlace(aArr, fRNG);
	}
	
	/**
	 * Fisher–Yates from the end: each position i-1 swaps with a uniform index in [0, i). The same
	 * array is returned, not a copy.
	 */
	public static final int[] permuteInPlace(int[] aArr, Random rng) {
		int r;
		int tmpElement;
		int len = aArr.length;
	
		for (int i = len; i>1; i--)
		{
			r = (int)(rng.nextFloat() * i);
			tmpElement = aArr[r];
			aArr[r] = aArr[i - 1];
			aArr[i - 1] = tmpElement;
		}
		
		return aArr;
	}

	public static Object[] permuteInPlace(Object[] aArr) {
		int r;
		Object tmpElement;
		int len = aArr.length;
	
		for (int i = len; i>1; i--)
		{
			r = (int)(fRNG.nextFloat() * i);
			tmpElement = aArr[r];
			aArr[r] = aArr[i - 1];
			aArr[i - 1] = tmpElement;
		}
		
		return aArr;
	}
	
	/**Returns a random integer, either 0 or 1. */	
	public static int getRandomInt() {
		return getRandomInt(0,2);
	}
	
	/** Returns a random integer within the interval 
	 * specified by the two input integers aMin (inclusive)
	 * and aMax (exclusive). 
	 * 
	 * @param aMin - lower interval boundary
	 * @param aMax - upper interval boundary
	 * 
	 * @return int - random number inclusive of aMin, exclusive of aMax
	 */
	public static int getRandomInt(int aMin, int aMax)
	{
		int diff = aMax - aMin;
		// nextFloat lies in [0,1), and the cast truncates, so getRandomInt(0,2) yields 0 or 1.
		return aMin+(int)(fRNG.nextFloat()*diff);
	}
	
	public static void randomInts(int aMin, int aMax, int[] aResults) {
		//Crude attempt at quickly filling an array with random values
		int diff = aMax - aMin;
		for (int i = 0; i < aResults.length; i++)
			aResults[i] = aMin + (int)(fRNG.nextFloat()*diff);
	}

	public static int[] randomClasses(int aNumData, int aNumClasses){
		int inds[] = new int[aNumData];
		// Each label is drawn independently, so classes are not balanced and some may never
		// appear.
		for(int i=0; i<aNumData; i++) inds[i] = (int)(fRNG.nextFloat()*aNumClasses);
		return inds;
	}

	public static final double factorial( int n ){
		// 171! exceeds the double range, so infinity is returned directly. For n <= 1 the loop
		// does not run and the result is 1.
		if(n>=171) return Double.POSITIVE_INFINITY;
		double fac=1.0;
		for(double i=2.0; i<=n; i++) fac*=i;
		return fac;
	}

	/**
	 * Falling product of aNum factors starting at n, for example factorial(5,2) = 5*4 = 20.
	 */
	public static final double factorial( int n, int aNum){
		double fac=1.0;
		for(int i=0; i<aNum;i++ ){
			fac*=n;
			n--;
		}
		return fac;
	}

	/**
	 * For n > m > 0 this multiplies n down to n-m+1 and divides by m!, for example (5,2) gives
	 * 20/2 = 10. If n == m or m <= 0, comb stays 1, and if n < m the result is 0.
	 */
	public static int combination( int n, int m){
		long comb = 1;
		int i;
		if(n>m && m>0){
		  for(i=n;i>(n-m);--i){comb*=i;}
		  comb=(long)(comb/factorial(m));
		}
		else if(n<m) comb=0;
		return (int)comb;
	}

	/**
	 * Loops over v1's length, so v2 must be at least as long.
	 */
	public static float EuclidDistSquared(float[] v1, float[] v2) {
		float tmp;
		float d = 0;
		for (int i = 0; i < v1.length; i++) {
			tmp = v2[i] - v1[i];
			d += tmp * tmp;
		}
		return d;
	}
	
	public static final CDataset getSortedDataset(CDataset dataset, LabelSet labels, List panels) {
		String[] labs = labels.getLabels();
		boolean use_rows = labels.usingDatasetRows();
		CDataset newdataset;
		
		System.out.println("Original dataset:");
		datasetDump(dataset);
		System.out.println("labels: use_rows="+use_rows+" row="+labels.row+" transposed="+labels.transposed);
		System.out.println("labs="+labs.length);

		// easy access to row labels
		CGenome genome = new CGenome( dataset, use_rows?0:1 );
		// Indices of the label names among the rows (or columns) chosen by use_rows, in label
		// order. They drive both the panel reordering and the new dataset.
		int[] rows2include = genome.createIndices(labs);

		// sort panels
		if(panels!=null) {
			Iterator iter = panels.iterator();
			while(iter.hasNext()) {
				List list = (List) iter.next();
				Object[] new_order = new Object[rows2include.length];
				for(int i=0; i<rows2include.length; i++) {
					// Each panel list is rebuilt from its entries at those indices. The panels
					// then line up with the reordered dataset, so every panel needs an entry at
					// each index.
					new_order[i] = list.get(rows2include[i]);
				}
				list.clear();
				list.addAll(Arrays.asList(new_order));
				new_order = null;
			}
		}

		if(use_rows) {
			newdataset = CDataset.buildDatasetWithRows( dataset, rows2include, dataset.getName() + labels.getLabelExtension() );
		} else {
			newdataset = CDataset.buildDatasetWithColumns( dataset, rows2include, dataset.getName() + labels.getLabelExtension() );
		}

		System.out.println("rows2include="+rows2include.length);
		System.out.println("new dataset:");
		datasetDump(newdataset);

		return newdataset;
	}
	
	private static void datasetDump(CDataset dataset) {

		System.out.println(dataset.getName());
		System.out.println(dataset.getInfo());
		System.out.println();
	}

	
	public static void swapBlock(float[][] theData, int aSrcInd, int aDstInd, int aSize) {
		for (int i = 0; i < aSize; i++) {
			CMath.swapRows(theData, aSrcInd + i, aDstInd + i);
		}
	}

	/**
	 * Swaps the row references, not their contents, so the cost does not depend on row length.
	 */
	public static void swapRows(float[][] theData, int i, int j) {
		if (i != j) {
			float[] tmpRow;
			tmpRow = theData[i];
			theData[i] = theData[j];
			theData[j] = tmpRow;
		}
	}

	public static void swapEntries(List l, int ind1, int ind2) {
		Object o = l.get(ind1);
		l.set(ind1,l.get(ind2));
		l.set(ind2,o);
	}

	/**
	 * Pairs are swapped one by one, so overlapping ranges rotate instead of exchanging blocks. For
	 * example, [a,b,c] with src 0, dst 1 and size 2 becomes [b,c,a].
	 */
	public static void swapEntryBlock(List l, int aSrcInd, int aDstInd, int aSize) {
		for (int i = 0; i < aSize; i++) {
			CMath.swapEntries(l,aSrcInd+i,aDstInd+i);
		}
	}

	public static void swapBlock(String[] theData, int aSrcInd, int aDstInd, int aSize) {
		for (int i = 0; i < aSize; i++) {
			CMath.swapRows(theData, aSrcInd + i, aDstInd + i);
		}
	}

	public static void swapRows(String[] theData, int i, int j) {
		if (i != j) {
			String tmpStr;
			tmpStr = theData[i];
			theData[i] = theData[j];
			theData[j] = tmpStr;
		}
	}

	public static void swapBlock(int[] theData, int aSrcInd, int aDstInd, int aSize) {
		for (int i = 0; i < aSize; i++) {
			CMath.swapRows(theData, aSrcInd + i, aDstInd + i);
		}
	}

	public static void swapRows(int[] theData, int i, int j) {
		int tmpVal;
		tmpVal = theData[i];
		theData[i] = theData[j];
		theData[j] = tmpVal;
	}

	public static int[] computeHistogram(int[] aAssignments, int aNumClasses, int aStartInd, int aEndInd) {
		int[] counts = new int[aNumClasses];
		// Range is inclusive of aEndInd, and every value in it must lie in [0, aNumClasses).
		for (int i = aStartInd; i <= aEndInd; i++) counts[aAssignments[i]]++;
		return counts;
	}
	
	public static int[] computeHistogram(int[] aAssignments, int aStartInd, int aEndInd) {
		// The class count is inferred as the largest value in the range plus one.
		int numClasses = CVector.getMaxValue(aAssignments,aStartInd,aEndInd)+1;
		return computeHistogram(aAssignments, numClasses, aStartInd, aEndInd);
	}
	
	/**
	 * Prefix sums with a leading 0: counts [2,0,3] give [0,2,2,5], the start of each class block
	 * followed by the total.
	 */
	public static int[] countsToOffsets(int[] aCounts) {
		int theOffsets[] = new int[aCounts.length+1];
		theOffsets[0] = 0;
		for(int i=1; i<=aCounts.length; i++)
			theOffsets[i] = theOffsets[i-1] + aCounts[i-1];
		return theOffsets;
	}

	// not implemented
	static void indexSort(float[] aData, int[] aInds) {
		
	}

	static void partialIndexSort(int numToSort, float[] aData, int[] aSubInds) {
		int partitionInd = indexIthSmallest(numToSort-1, aData);
		indexPartition(partitionInd, aData, aSubInds);
		indexSort(aData, aSubInds);
	}

	// not implemented; always returns -1
	static int indexIthSmallest(int i, float[] aData) {
		return -1;
	}
	
	/**
	 * Indices of values strictly below the pivot are written to the front of aSubInds in ascending
	 * order. The count is not returned, and later entries are left as they were.
	 */
	static void indexPartition(int aInd, float[] aData, int[] aSubInds) {
		// collect the indices of the elements smaller than the pivot
		// value aData[aInd]
		int num = 0;
		for (int i = 0; i < aData.length; i++) {
			if (aData[i] < aData[aInd]) {
				aSubInds[num] = i;
				num++;
			}
		}
	}

	static void reverse(int[] aArr) {
		// reverse the elements of an array
		int last = aArr.length - 1;
		int first = 0;
		while (last > first) {
			int tmp = aArr[last];
			aArr[last] = aArr[first];
			aArr[first] = tmp;
			last--;
			first++;
		}
	}

	public static boolean isEven(int x) {
		//divides the given value x by 2 and tests to 
		//see if it is an integer. Or you can use x%2
		if ( (x / 2) == (x / 2f) ) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isDivisibleBy(int x, int y) {
		//divides the given value x by y and checks whether the
		//integer quotient equals the floating point quotient.
		if ( (x / y) == ((float)x / y) ) {
			return true;
		} else {
			return false;
		}
	}	

	/**
	 * Computes sqrt((Σx² − n·mean²)/(n−1)), with the divisor floored at 1 for n of 0 or 1.
	 * Example: values 1 and 3 give sumSq 10 and mean 2, so sqrt((10−8)/1) ≈ 1.414.
	 */
	public static float biasedStd(float sumOfSquares, float aMean, int aNum) {
		int norm = aNum-1;
		if (norm < 1) norm = 1;
		return (float)Math.sqrt((sumOfSquares - aNum*aMean*aMean)/norm);
	}

	/**
	 * With aMax = 4, the pairs (0,1),(0,2),(0,3),(1,2),(1,3),(2,3) map to 0..5 in that order,
	 * whichever way c1 and c2 are passed.
	 */
	public static int getPairInd(int aMax, int c1, int c2) {
		int tmp;
		if (c2 < c1) {
			tmp = c2;
			c2 = c1;
			c1 = tmp;
		}
		// index of the pair (c1, c2) in a linear ordering of all class pairs
		return (int)(.5*c1*(2*aMax - c1 - 3) + c2 - 1);
	}

	/**
	 * The tolerance is inclusive: a difference exactly equal to delta counts as equal.
	 */
	public static boolean equalDelta(double x, double y, double delta) {
		double diff = Math.abs(x-y);
		return (diff <= delta);
	}

	public static boolean equalDelta(float[] x, float[] y, float delta) {
		// equal within epsilon
		if (x.length != y.length) return false;
		
		float diff;
		for (int i = 0; i < x.length; i++) {
			diff = Math.abs(x[i]-y[i]);
			if (diff > delta) return false;
		}
		
		return true;
	}

	public static boolean equalDelta(int[] x, int[] y, int delta) {
		// equal within epsilon
		// make sure they are the same length
		if (x.length != y.length) return false;
		
		// check the accuracy
		int diff;
		for (int i = 0; i < x.length; i++) {
			diff = Math.abs(x[i]-y[i]);
			if (diff > delta) return false;
		}
		
		return true;
	}

	/**
	 * Natural log of 10; dividing Math.log(x) by it gives log base 10.
	 */
	public static final double kLn10 = Math.log(10.0);

}
