/*
 * Holds a float vector and a set of static numeric helpers over float, double and int arrays for
 * clustering work: sums, means, variances, medians, min and max, order statistics, normalization,
 * entropy, similarities and distances. Instance methods work on the fData array and mostly
 * delegate to the static array versions. Ranges are inclusive index pairs [start, end]. Element
 * subsets are given as a CGroup walked with begin, hasNext and nextInd. createDistanceFunc maps an
 * integer code to an IDistanceFunc object built on the same similarity code.
 */
package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Every instance method reads or writes the one fData array, which may be shared with callers
 * through the non-copying constructor, getData and setData.
 */
public class CVector implements Serializable
{
    /**
     * A zero-length vector gives NaN from getMean, because its range 0..-1 has count 0.
     */
    public CVector() { fData = new float[0]; } 

    public CVector(int aDim) { fData = new float[aDim]; }

    /**
     * Passes true, so the new vector gets its own array and later writes to either vector do not
     * affect the other.
     */
    public CVector(CVector v) { this(v.getData(), true); }

    /**
     * With aCopy false the vector and the caller share one array, so a write through either side
     * is seen by both.
     */
    public CVector(float[] aData, boolean aCopy)
    {
    	if (aCopy) {
    	    fData = new float[aData.length];
    	    for (int i = 0; i < fData.length; i++) { fData[i] = aData[i]; }
    	} else   // o/w make a simple assignment of the float[] member. 
    		fData = aData;
    }  

    /**
     * Uses default serialization of fData and prints a trace line to standard output each time.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
	System.out.println("Serializing: " + getClass());
	out.defaultWriteObject();
    }

    /**
     * Mirrors writeObject: prints a trace line, then restores fData by default deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
	System.out.println("Deserializing: " + getClass());
	in.defaultReadObject();
    }

    public int getSize() { return fData.length; }

    /**
     * Same value as getSize; both report the array length.
     */
    public int getDim() { return fData.length; }

    /**
     * Returns the internal array itself, so writing into the result changes this vector; final
     * only stops subclasses overriding the method.
     */
    public final float[] getData() { return fData; }

    public void clear() 
    { 
	for (int i = 0; i < fData.length; i++) { fData[i] = 0.0f; }
    }

    /**
     * Stores the reference as given, so the vector's length becomes that of aData.
     */
    public void setData(float[] aData) { fData = aData; }

    /**
     * Follows float rules, so f = 0 yields infinities or NaN instead of an exception.
     */
    public void divideBy(float f)
    {
	for (int i = 0; i < fData.length; i++) { fData[i] /= f;	}
    }

    /**
     * The loop is bounded by this vector's length, so v must be at least as long; any extra
     * elements of v are ignored.
     */
    public void addVector(CVector v)
    {
        float vData[] = v.getData();
        for (int i = 0; i < fData.length; i++) { fData[i] += vData[i]; }
    }

    public void addVectorSquare(CVector v)
    {
        float vData[] = v.getData();
        for (int i = 0; i < fData.length; i++) { fData[i] += (vData[i] * vData[i]); }
    }

    /**
     * Math.pow works in double and is cast back; with e = 2 this matches addVectorSquare up to
     * rounding.
     */
    public void addVectorExp(CVector v, int e)
    {
        float vData[] = v.getData();
        for (int i = 0; i < fData.length; i++) { fData[i] += (float)Math.pow(vData[i], e); }
    }

    public float getMean() { return getMean(0, fData.length - 1); }

    public float getMean(CGroup aGroup) { return getMean(fData, aGroup); }

    public float getMean(int aStartInd, int aEndInd)  { return getMean(fData, aStartInd, aEndInd); }

    public float getVar(float aMean) { return getVar(aMean, 0, fData.length - 1); }

    /**
     * Computes the range mean first, then the sample variance (divisor n - 1) about it.
     */
    public float getVar(int aStartInd, int aEndInd) { return getVar(getMean(aStartInd, aEndInd), aStartInd, aEndInd); }

    public float getVar(float aMean, CGroup aGroup) { return getVar(fData, aMean, aGroup); }

    public float getVar(float aMean, int aStartInd, int aEndInd) { return getVar(fData, aMean, aStartInd, aEndInd, true); }

    /**
     * An empty range (aEndInd < aStartInd) returns positive infinity.
     */
    public float getMinValue(int aStartInd, int aEndInd)
    {
	float min = Float.POSITIVE_INFINITY;
        for (int i = aStartInd; i <= aEndInd; i++) {
            if (fData[i] < min) min = fData[i];
        }
	return min;
    }

    /**
     * An empty range returns negative infinity.
     */
    public float getMaxValue(int aStartInd, int aEndInd)
    {
	float max = Float.NEGATIVE_INFINITY;
        for (int i = aStartInd; i <= aEndInd; i++) {
            if (fData[i] > max) max = fData[i];
        }
	return max;
    }

    // Parameters for subsequent denormalization
    static class CNormParams implements Serializable
    {
	float fOffset;
	float fScale;
	/**
	 * Holds the mean shift and the scale returned by the group form of setRowNormalization.
	 */
	public CNormParams(float aOffset, float aScale)
	{
	    fOffset = aOffset;
	    fScale = aScale;
	}
	
	public float getOffset() { return fOffset; }
	public float getScale() { return fScale; }
    }

    // Shift and scale the range in place; there is no undo.
    public void setRowNormalization(float aMean, float aVar, int aStartInd, int aEndInd)
    {
	// Current stats of the range
	float oldMean = getMean(aStartInd, aEndInd);
	// Sample variance; a one-element range has divisor 0 and reports 0, which leads to the
	// zero-scale case below. Example: {1, 3} has mean 2 and variance 2; with aMean 0 and aVar 1
	// the scale is sqrt(0.5) ≈ 0.707, giving {-0.707, 0.707} with variance 1.
	float oldVar = getVar(oldMean, aStartInd, aEndInd);
	
	// Update the values
	float theScale = 0.0f;
	if (oldVar != 0.0f)
	    theScale = (float)Math.sqrt(aVar / oldVar);
	for (int i = aStartInd; i <= aEndInd; i++) {
	    // Values are centred, scaled, then moved to aMean, so the new mean is aMean. A range with
	    // zero variance has theScale 0 and every value is set to aMean.
	    fData[i] = theScale * (fData[i] - oldMean) + aMean;
	}
    }

    // Normalize row over grouping, return translation/scaling params
    public CNormParams setRowNormalization(float aMean, float aVar, CGroup aGroup)
    {
	// Current stats of the grouped elements
	float oldMean = getMean(aGroup);
	// Unbiased variance over the group, so a one-item group gives variance 0 and the scale stays
	// 0.
	float oldVar = getVar(oldMean, aGroup);
	
	// Update the values
	float theScale = 0.0f;
	// Zero variance leaves theScale at 0, so every grouped element becomes aMean and the returned
	// scale cannot be inverted.
	if (oldVar != 0.0f) theScale = (float)Math.sqrt(aVar / oldVar);
	CGroup.Iterator ii = aGroup.begin();
	while (ii.hasNext()) {
	    int i = ii.nextInd();
	    fData[i] = theScale * (fData[i] - oldMean) + aMean;
	}
	// The returned pair is the mean shift and the scale, so x = (y - aMean) / scale + aMean - offset
	// undoes it while scale is nonzero.
	return new CNormParams(aMean - oldMean, theScale);
    }

    // Static methods
    public static float getSum(float[] x)
    {
	return getSum(x, 0, x.length - 1);
    }

    public static float getSum(float[] x, int aStartInd, int aEndInd)
    {
	// Accumulates in float, so long sums lose precision; an empty range returns 0.
	float sum = 0;
        for (int i = aStartInd; i <= aEndInd; i++) {
            sum += x[i];
        }
	return sum;
    }

    public static void divideBy(float[] x, float f)
    {
	for (int i = 0; i < x.length; i++)
	    x[i] = x[i] / f;
    }

    public static void divideBy(double[] x, double f)
    {
	for (int i = 0; i < x.length; i++)
	    x[i] = x[i] / f;
    }

    /**
     * Bounded by x's length; y must be at least as long.
     */
    public static void addVector(float[] x, float[] y)
    {
        for (int i = 0; i < x.length; i++) { x[i] += y[i]; }
    }

    /**
     * Negative entries become NaN under Math.sqrt.
     */
    public static void sqrt(float[] x)
    {
        for (int i = 0; i < x.length; i++) { x[i] = (float)Math.sqrt(x[i]); }
    }

    public static float getMedian(float[] aVec)
    {
	return getMedian(aVec, aVec.length);
    }

    public static float getMedian(float[] aVec, int aLen)
    {
        // Sorts a copy of the first aLen values, so the caller's array keeps its order. Example:
        // aLen 4 gives ind 1 and averages v1[1] and v1[2]; aLen 5 gives ind 2, the middle value.
        float[] v1 = new float[aLen];
	System.arraycopy(aVec, 0, v1, 0, aLen);
	Arrays.sort(v1);

	int ind = (aLen - 1) / 2;
	if (CMath.isEven(aLen)) {
	    return (v1[ind] + v1[aLen / 2]) / 2.0f;
	} else {
	    return v1[ind];
	}
    }

    public static int getMedian(int[] aVec)
    {
	return getMedian(aVec, aVec.length);
    }

    public static int getMedian(int[] aVec, int aLen)
    {
        int[] v1 = new int[aLen];
	System.arraycopy(aVec, 0, v1, 0, aLen);
	Arrays.sort(v1);

	int ind = (aLen - 1) / 2;
	if (CMath.isEven(aLen)) {
	    // Integer division truncates toward zero, so the median of {1, 2} is 1.
	    return (v1[ind] + v1[aLen / 2]) / 2;
	} else {
	    return v1[ind];
	}
    }

    public static float getMean(float[] x) { return getMean(x, 0, x.length - 1); }

    // Mean of x over the inclusive range [aStartInd, aEndInd]
    public static float getMean(float[] x, int aStartInd, int aEndInd)
    {
        float oldMean = 0.0f;
        for (int i = aStartInd; i <= aEndInd; i++) {
            oldMean += x[i];
        }
	// An empty range gives 0 / 0, which is NaN.
	return oldMean / (aEndInd - aStartInd + 1);
    }

    public static float getMean(float[] x, CGroup aGroup)
    {
        float oldMean = 0.0f;

        CGroup.Iterator it = aGroup.begin();
        while (it.hasNext()) {
            int i = it.nextInd();
            oldMean += x[i];
        }
        // An empty group gives NaN for the same reason.
        return oldMean / aGroup.getNumItems();
    }

    // Mean of the rows of x selected by aGroup; null if there is nothing to average.
    public static float[] getMean(float[][] x, CGroup aGroup)
    {
        if (x == null || x.length == 0 || aGroup.getNumItems() == 0) return null;

        // The width comes from the first row, so every selected row must be at least that long.
        float[] meanVec = new float[x[0].length];

        CGroup.Iterator it = aGroup.begin();
        while (it.hasNext()) {
            int i = it.nextInd();

            addVector(meanVec, x[i]);
        }

        // The int item count is promoted to float for the division.
        divideBy(meanVec, aGroup.getNumItems());

        return meanVec;
    }

    // Per-class mean vectors; unassigned data (negative class id) is skipped.
    public static float[][] getMeans(float[][] x, CClassAssignments aCa)
    {
	// The width is read from x[0], so at least one data row is required.
	Assert.asssert(x.length > 0);
	int dimData = x[0].length;
	int numClasses = aCa.getNumClasses();
	int numData = aCa.getNumData();

	// Array of means
	float[][] theMeans = new float[numClasses][dimData];

	// Counts
	int[] classCounts = aCa.getClassCounts();

	// Add classed instances to the means
	for (int i = 0; i < numData; i++) {
	    // Assignment i points to data row getDataID, so x is indexed by data ID, not by i.
	    CClusterData cd = aCa.getClusterData(i);
	    int dataInd = cd.getDataID();
	    int classInd = cd.getClassID();

	    if (classInd >= 0) {
		addVector(theMeans[classInd], x[dataInd]);
	    }
	}

	// Divide by the counts to get mean values
	for (int i = 0; i < numClasses; i++) {
	    // Skipping zero counts avoids dividing by zero.
	    if (classCounts[i] > 0) { divideBy(theMeans[i], classCounts[i]); }
	}
	return theMeans;
    }

    /**
     * Unbiased sample variance about the array's own mean.
     */
    public static float getVar(float[] x)
    {
	float aMean = getMean(x, 0, x.length - 1);
	return getVar(x, aMean, 0, x.length - 1, true);
    }
	
    public static float getVar(float[] x, float m) 
    {
        return getVar(x, m, 0, x.length - 1, true);
    }

    public static float getVar(float[] x, float aMean,
			       CGroup aGroup)
    {
        return getVar(x, aMean, aGroup, true);
    }

    public static float getVar(float[] x, float aMean, 
			       int aStartInd, int aEndInd,
			       boolean aUnbiased)
    {
        float oldVar = 0.0f;
	// Example: {2, 4} with mean 3 has squared deviations summing to 2; unbiased divides by 1 and
	// gives 2, biased divides by 2 and gives 1.
	int den = aEndInd - aStartInd + 1;
	if (aUnbiased) den--;

	// Too few elements: report zero variance
	if (den <= 0) return oldVar;

	// Total variance
        for (int i = aStartInd; i <= aEndInd; i++) {
            float tmpVar = x[i] - aMean;
            oldVar += tmpVar * tmpVar;
        }

	return oldVar / den;
    }

    public static float getVar(float[] x, float aMean,
			       CGroup aGroup, boolean aUnbiased)
    {
	float oldVar = 0.0f;
	// Only den == 0 is caught here, so a single-item group with aUnbiased returns 0.
	int den = aGroup.getNumItems();
	if (aUnbiased) den--;

	if (den == 0) return oldVar;

        CGroup.Iterator it = aGroup.begin();
        while (it.hasNext()) {
            int i = it.nextInd();

            float tmpVar = x[i] - aMean;
            oldVar += tmpVar * tmpVar;
        }

        return oldVar / den;
    }

    // Not implemented; always returns null.
    public static float[] getVar(float[][] x, float[] aMean,
				 CGroup aRows, CGroup aCols)
    {
	return null;
    }

    public static float getNthValue(int n, float[] x)
    {
	// Uses a group built from x.length as the element set.
	return getNthValue(n, x, new CGroup(x.length));
    }

    // The nth smallest value of x among the elements in aElements
    public static float getNthValue(int n, float[] x, CGroup aElements)
    {
	// n is zero-based over the sorted selected values. Example: the values {9, 1, 5} sort to {1,
	// 5, 9}, and n = 1 returns 5.
	float result = 0.0f;
        try {
            float max = Float.NEGATIVE_INFINITY;
            CGroup.Iterator i;
            float[] tmp = new float[aElements.getNumItems()];
            int ind;
            
            int j = 0;
            for (i = aElements.begin(); i.hasNext(); ) {
                ind = i.nextInd();
                tmp[j] = x[ind];
                j++;
            }
            Arrays.sort(tmp);
	
            result = tmp[n];
	
            return result;
	} finally {
 	    // Runs whether or not an exception occurred. It prints when result is still 0, either
 	    // because an out-of-range n threw before assignment (the exception still propagates) or
 	    // because the nth value really is zero.
 	    if (result == 0.0f)
               System.out.println("getNthValue(): n = " + n + " Group: " + aElements.toString());
  	}
    }

    public static float getMinValue(float[] x)
    {
	return getMinValue(x, 0, x.length - 1);
    }

    /**
     * An empty range returns positive infinity.
     */
    public static float getMinValue(float[] x, int aStartInd, int aEndInd)
    {
	float min = Float.POSITIVE_INFINITY;
        for (int i = aStartInd; i <= aEndInd; i++) {
            if (x[i] < min) min = x[i];
        }
	return min;
    }

    public static float getMaxValue(float[] x)
    {
	return getMaxValue(x, 0, x.length - 1);
    }

    public static float getMaxValue(float[] x, int aStartInd, int aEndInd)
    {
	float max = Float.NEGATIVE_INFINITY;
        for (int i = aStartInd; i <= aEndInd; i++) {
            if (x[i] > max) max = x[i];
        }
	return max;
    }

    /**
     * An empty range returns Integer.MIN_VALUE.
     */
    public static int getMaxValue(int[] x, int aStartInd, int aEndInd)
    {
	int max = Integer.MIN_VALUE;
        for (int i = aStartInd; i <= aEndInd; i++) {
            if (x[i] > max) max = x[i];
        }
	return max;
    }

    public static int getMaxValue(int[] x)
    {
	return getMaxValue(x, 0, x.length - 1);
    }

    /**
     * An empty group returns negative infinity.
     */
    public static float getMaxValue(float[] x, CGroup aElements)
    {
	float max = Float.NEGATIVE_INFINITY;
        for (CGroup.Iterator i = aElements.begin(); i.hasNext(); ) {
            int ind = i.nextInd();
	    if (x[ind] > max) max = x[ind];
	}
	return max;

    }

    /**
     * An empty group returns positive infinity.
     */
    public static float getMinValue(float[] x, CGroup aElements)
    {
	float min = Float.POSITIVE_INFINITY;
        for (CGroup.Iterator i = aElements.begin(); i.hasNext(); ) {
            int ind = i.nextInd();
	    if (x[ind] < min) min = x[ind];
	}
	return min;
    }

    /**
       Iota sets all the elements in aArr to increasing value from 0 until the end of the range in aEnd.
    */
    public static void iota(int[] aArr)
    {
	iota(aArr, 0, aArr.length - 1);
    }

    /**
       Iota sets all the elements in aArr to increasing value from 0 until the end of the range in aEnd.
    */
    public static void iota(int[] aArr, int aStart, int aEnd)
    {
	// Values count from 0 at aStart. Example: aStart 2 and aEnd 4 set aArr[2..4] to 0, 1, 2,
	// leaving other slots unchanged.
	for (int i = aStart; i <= aEnd; i++) {
	    aArr[i] = i - aStart;
	}
    }

    public static int[] seq(int aFrom, int aTo)
    {
	// Example: seq(3, 5) returns {3, 4, 5}; aTo = aFrom - 1 gives an empty array.
	int[] aArr = new int[aTo - aFrom + 1];
	for (int i = aFrom; i <= aTo; i++) {
	    aArr[i - aFrom] = i;
	}
	return aArr;
    }

    public static int[] seq(int aLen)
    {
	return seq(0, aLen - 1);
    }

    /**
     * Static and unseeded, so every caller shares one generator and sequences differ between runs.
     */
    static transient Random fRng = new Random();
    public static float[] randomSeq(int aLen)
    {
	float[] x = new float[aLen];
	for (int i = 0; i < aLen; i++) {
	    x[i] = fRng.nextFloat();
	}
	return x;
    }

    public static double normalizedEntropy(float[] aArr)
    {
	// normFactor is log(1/n) = -log n and ent sums p log p over positive entries, so the ratio is
	// entropy divided by log n. Example: {0.5, 0.5} gives ln 0.5 / ln 0.5 = 1. A length-1 array
	// makes normFactor 0.
	double normFactor = Math.log(1 / (double)aArr.length);
	double ent = 0;
	for (int i = 0; i < aArr.length; i++) {
	    if (aArr[i] > 0)
		ent += aArr[i] * Math.log(aArr[i]);
	}
	return ent / normFactor;
    }

    public static double normalizedEntropy(double[] aArr)
    {
	double normFactor = Math.log(1 / (double)aArr.length);
	double ent = 0;
	for (int i = 0; i < aArr.length; i++) {
	    if (aArr[i] > 0)
		ent += aArr[i] * Math.log(aArr[i]);
	}
	return ent / normFactor;
    }

    /**
     * Stops at the first element differing by more than delta and prints that pair; arrays of
     * different lengths are unequal without printing.
     */
    public static boolean equals(float[] v1, float[] v2, float delta)
    {
	if (v1.length != v2.length) return false;
	for (int i = 0; i < v1.length; i++) {
	    if (Math.abs(v1[i] - v2[i]) > delta) {
		System.out.println("v1: " + v1[i] + " v2: " + v2[i]);
		return false;
	    }
	}
	return true;
    }

    public static void dump(float[] aVec)
    {
	for (int i = 0; i < aVec.length; i++) 
	    System.out.print(" " + aVec[i]);
	System.out.println();
    }

    public static String toString(double[] aVec)
    {
	// The capacity is only an estimate; the buffer grows as needed.
	StringBuffer sb = new StringBuffer(aVec.length * 20);
	for (int i = 0; i < aVec.length; i++) {
	    sb.append(" " + aVec[i]);
	}
	return sb.toString();
    }
 
    public static String toString(float[] aVec)
    {
	return toString(aVec, aVec.length);
    }

    public static String toString(float[] aVec, int aNum)
    {
	// The buffer is sized from the whole array even when only aNum values are printed; a shorter
	// array prints all its values.
	StringBuffer sb = new StringBuffer(aVec.length * 20);
	for (int i = 0; i < aNum && i < aVec.length; i++) {
	    sb.append(" " + aVec[i]);
	}
	return sb.toString();
    }

    public static String toString(int[] aVec)
    {
	StringBuffer sb = new StringBuffer(aVec.length * 20);
	for (int i = 0; i < aVec.length; i++) {
	    sb.append(" " + aVec[i]);
	}
	return sb.toString();
    }

    public static float cosineSimilarity(float[] x, float[] y)
    {
	return cosineSimilarity(x, y, new CGroup(x.length));
    }

    public static float cosineSimilarity(float[] x, float[] y, 
					 CGroup aElements)
    {
	// Returns the dot product divided by the product of magnitudes. Example: x = {1, 0}, y = {1,
	// 1} gives 1 / sqrt(2) ≈ 0.707.
	float mag_x = 0;
	float mag_y = 0;
	float sum = 0;

        for (CGroup.Iterator ii = aElements.begin(); ii.hasNext(); ) {
	    int ind = ii.nextInd();
	    mag_x += x[ind] * x[ind];
	    mag_y += y[ind] * y[ind];
	    sum += x[ind] * y[ind];
	}

	// Only logs; the value is still returned, which for a zero-magnitude vector is NaN or
	// infinite.
	if (Float.isNaN(sum) || mag_x <= 0 || mag_y <= 0) {
	    CMJAUtil.debugPrintln("CVector::cosineSimilarity\t*error* Sum: " + sum + " Num Elements: " + Integer.toString(aElements.getNumItems()));
	    CMJAUtil.debugPrintln("\tx: " + CVector.toString(x,10) + "\n");
	    CMJAUtil.debugPrintln("\ty: " + CVector.toString(y,10) + "\n");
	}

	return (float)(sum / Math.sqrt(mag_x * mag_y));
    }

    public static float pearsonCorrelation(float[] x, float[] y)
    {
	return pearsonCorrelation(x, y, new CGroup(x.length));
    }

    public static float pearsonCorrelation(float[] x, float[] y,
					   CGroup aElements)
    {
	float sumx = 0;
	float sumxx = 0;
	float sumy = 0;
	float sumyy = 0;
	float sumxy = 0;
	int N = 0;

        for (CGroup.Iterator ii = aElements.begin(); ii.hasNext(); ) {
	    int ind = ii.nextInd();
	    sumx += x[ind];
	    sumxx += x[ind] * x[ind];
	    sumy += y[ind];
	    sumyy += y[ind] * y[ind];
	    sumxy += x[ind] * y[ind];
	    N++;
	}

	// Uses single-pass sums. Example: x = {1, 2, 3}, y = {2, 4, 6} gives numr 28 - 72/3 = 4 and
	// denr sqrt(2 * 8) = 4, so 1. A constant x or y makes denr 0.
	float numr = sumxy - (sumx * sumy) / N;
	float denr = (float)Math.sqrt((sumxx - (sumx * sumx)/N) *
				      (sumyy - (sumy * sumy)/N));
	return numr / denr;
    }

    /**
       Calculate cosine similarity for x and y based on elements in
       aElements. The elements in aElements are indices into x. The
       matching index into y for each of them is taken from yInds;
       a negative entry in yInds skips that element.
    */
    public static float cosineSimilarity(float[] x, CGroup aElements,
					 float[] y, int[] yInds)
    {
	float mag_x = 0;
	float mag_y = 0;
	float sum = 0;
	for (CGroup.Iterator ii = aElements.begin(); ii.hasNext(); ) {
	    int xInd = ii.nextInd();
	    // yInds is indexed by the x index, so it must cover every index in aElements.
	    int yInd = yInds[xInd];

	    // A missing value or we have run off the end of the data
	    if (yInd < 0) continue;

	    mag_x += x[xInd] * x[xInd];
	    mag_y += y[yInd] * y[yInd];
	    sum += x[xInd] * y[yInd];
	}
	// Unlike the other cosine form this does not log; if every element is skipped the result is 0
	// / 0, which is NaN.
	return (float)(sum / Math.sqrt(mag_x * mag_y));
    }

    public static float l1Distance(float[] x, float[] y)
    {
	return l1Distance(x, y, new CGroup(x.length));
    }

    /**
     * Sums absolute differences. Example: {1, 2} and {3, 0} give 2 + 2 = 4.
     */
    public static float l1Distance(float[] x, float[] y, CGroup aElements)
    {
	float sum = 0;
	CGroup.Iterator ii = aElements.begin();
	while (ii.hasNext()) {
	    int ind = ii.nextInd();
	    sum += Math.abs(x[ind] - y[ind]);
	}
	return sum;
    }

    public static float l2Distance(float[] x, float[] y)
    {
	return l2Distance(x, y, new CGroup(x.length));
    }

    public static float l2Distance(float[] x, float[] y, CGroup aElements)
    {
	float sum = 0;
	CGroup.Iterator ii = aElements.begin();
	while (ii.hasNext()) {
	    int ind = ii.nextInd();
	    float diff = x[ind] - y[ind];
	    sum += diff * diff;
	}
	// Example: {0, 0} and {3, 4} give sqrt(25) = 5.
	return (float)Math.sqrt(sum);
    }

    /**
     * Loops over x's full length, so y must be at least as long.
     */
    static class L1DistanceFunc implements IDistanceFunc, Serializable
    {
	public L1DistanceFunc() {} 
	public float getDistance(float[] x, float[] y) {
	    float dist = 0;
	    for (int i = 0; i < x.length; i++) {
		dist += Math.abs(x[i] - y[i]);
	    }
	    return dist;
	}
    }

    static class L2DistanceFunc implements IDistanceFunc, Serializable
    {
	public L2DistanceFunc() {}
	public float getDistance(float[] x, float[] y) {
	    float dist = 0;
	    for (int i = 0; i < x.length; i++) {
		dist += (x[i] - y[i]) * (x[i] - y[i]);
	    }
	    return (float)Math.sqrt(dist);
	}
    }

    /**
     * Gives 0 for vectors pointing the same way and 2 for opposite ones.
     */
    static class CosineDistanceFunc implements IDistanceFunc, Serializable
    {
	public CosineDistanceFunc() {}
	public float getDistance(float[] x, float[] y) {
	    return 1 - cosineSimilarity(x, y);
	}
    }

    /**
     * Unlike the other three distance classes, this one does not implement Serializable.
     */
    static class PearsonDistanceFunc implements IDistanceFunc
    {
	public PearsonDistanceFunc() {}
	public float getDistance(float[] x, float[] y) {
	    return 1 - pearsonCorrelation(x, y);
	}
    }

    /**
     * The codes are positions in kDistFuncs: 0 Cosine, 1 Euclidean, 2 Manhattan, 3 Pearson.
     */
    static final int kCosineDistance = 0;
    static final int kL2Distance = 1;
    static final int kL1Distance = 2;
    static final int kPearson = 3;
    static final String kDistFuncs[] = { "Cosine", "Euclidean", "Manhattan", "Pearson" };  

    /**
     * An unknown code falls to default and returns null.
     */
    public static IDistanceFunc createDistanceFunc(int aFunc)
    {
	IDistanceFunc result = null;
	switch (aFunc) {
	case kCosineDistance:
	    result = new CosineDistanceFunc();
	    break;
	case kL1Distance:
	    result = new L1DistanceFunc();
	    break;
	case CVector.kL2Distance:
	    result = new L2DistanceFunc();
	    break;
	case kPearson:
		result = new PearsonDistanceFunc();
	    break;
	default:
	    break;
	}
	return result;
    }
    
    /** 
     * fData is the simple array of floats holding the vector's values.
     */
    float fData[]; 

    /**
     * Changing this value makes streams written under the old value fail to deserialize.
     */
    static final long serialVersionUID = 2382979683654240859L;
}
