/*
 * Scores every feature column by a signal-to-noise ratio, (mean1 - mean2) / (std1 + std2) over
 * adjusted deviations. It scores either each class against all other rows pooled, or each pair of
 * classes. Either ranking fills weight arrays per class or per pair, with index arrays sorted by
 * ascending weight. It also fills fBestWeights, each feature's largest absolute weight, and
 * fBestInds, the features ordered from largest to smallest of those. The two ranking methods share
 * these arrays, and each clears the other's remembered row group, so getters and mean/std tables
 * follow whichever ranking ran last.
 */
package com.torranex.genecluster;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class CSnrFeatureWeight extends CFeatureSelectorAlgImp
						implements Serializable {
	static final long serialVersionUID = -3618312160481065102L;
	
	CDataset		fDataset;
	CClassAssignments		fAssignments;
	CMatrixSummary	fMatrixSummary;
	/**
	 * Row group of the last complement ranking, or null after a pair ranking; it is compared by
	 * identity so a repeated call can skip the work.
	 */
	CGroup			fComplementRows = null;
	CGroup			fPairRows = null;
	int				fMaxFeatures;
	int				fNumClasses;
	/**
	 * Pooled mean and standard deviation of all classes except the first index, as
	 * [class][feature]; filled by rankFeaturesByComplements.
	 */
	float[][]		fOtherMeans;
	float[][]		fOtherStds;
	/**
	 * Weights of each class against its complement as [class][feature], with matching index arrays
	 * ordered so the weights ascend.
	 */
	float[][]		fComplementWeights;
	int[][]			fComplementInds;
	/**
	 * Number of unordered class pairs, n(n-1)/2; 4 classes give 6.
	 */
	int				fNumPairs;
	/**
	 * Pair weights and their ascending index arrays as [pairInd][feature], in the slot order given
	 * by getPairInd.
	 */
	float[][]		fPairWeights;
	int[][]			fPairInds;
	/**
	 * Indexed by feature, not by rank: the largest absolute weight seen for that feature across
	 * classes or pairs. fBestInds holds feature indices from highest to lowest of these.
	 */
	float[]			fBestWeights;
	int[]			fBestInds;
	
	CSnrFeatureWeight(CDataset d, CClassAssignments ca) {
		fDataset = d;
		fAssignments = ca;
		fMatrixSummary = new CMatrixSummary(fDataset);
		fMaxFeatures = d.getNumCols();
		fNumClasses = ca.getNumClasses();
		fNumPairs = fNumClasses * (fNumClasses - 1) / 2;
		fBestWeights = new float[fMaxFeatures];
		fBestInds = new int[fMaxFeatures];
	}
			
	/**
	 * Prints the class to standard output, then uses default field serialization; readObject
	 * mirrors this on input.
	 */
	private void writeObject(ObjectOutputStream out)
				throws IOException {
		System.out.println("Serializing: " + getClass());
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in)
				throws IOException, ClassNotFoundException {
		System.out.println("Deserializing: " + getClass());
		in.defaultReadObject();
	}
	
	public int getMaxFeatures() {
		return fMaxFeatures;
	}
	
	public int getNthFeatureInd(int n) {
		return fBestInds[n];
	}
	
	public int[] getFeatureInds() {
		return fBestInds;
	}
	
	/**
	 * fBestWeights is indexed by feature, so the nth ranked feature's index is looked up first and
	 * that feature's best absolute weight is returned.
	 */
	public float getNthFeatureScore(int n) {
		return fBestWeights[getNthFeatureInd(n)];
	}
	
	public float[] getFeatureScores() {
		return null;
	}
	
	/**
	 * With c2 equal to 1 this reads class c1's ascending indices from the start. For any other c2
	 * it reads class c2's indices from the end, so n = 0 gives that class's highest-weighted
	 * feature.
	 */
	public int getNthComplementInd(int n, int c1, int c2) {
		int		ind = 0;
		if (c2 == 1)
			ind = getComplementInds(c1)[n];
		else
			ind = getComplementInds(c2)[fMaxFeatures - n - 1];
		return ind;
	}
	
	public int[] getComplementInds(int classInd) {
		return fComplementInds[classInd];
	}
	
	public float getNthComplementScore(int n, int c1, int c2) {
		float	score = 0;
		if (c2 == 1)
			score = getComplementScores(c1)[n];
		else
			score = getComplementScores(c2)[fMaxFeatures - n - 1];
		return score;
	}
	
	public float[] getComplementScores(int classInd) {
		return fComplementWeights[classInd];
	}
	
	public int		getNthFeatureInd(int n, int c1, int c2) {
		return getNthPairInd(n, c1, c2);
	}
	
	/**
	 * Pair weights are stored as mean(lower class) minus mean(higher class), sorted ascending.
	 * When c1 > c2 the same array is read from its end, so swapping the classes reverses the order
	 * to match the flipped sign.
	 */
	public int		getNthPairInd(int n, int c1, int c2) {
		int[]	featureInds = getPairInds(c1, c2);
		int		ind = 0;
		if (c1 < c2)
			ind = featureInds[n];
		else
			ind = featureInds[fMaxFeatures - n - 1];
		return ind;
	}
	
	public int[] getPairInds(int c1, int c2) {
		int pairInd = getPairInd(c1, c2);
		return fPairInds[pairInd];
	}
	
	public float getNthFeatureScore(int n, int c1, int c2) {
		return getNthPairScore(n, c1, c2);
	}
	
	public float getNthPairScore(int n, int c1, int c2) {
		float[]		featureScores = getPairScores(c1, c2);
		float		result = 0;
		if (c1 < c2)
			result = featureScores[n];
		else
			result = featureScores[fMaxFeatures - n - 1];
		return result;
	}
	
	public float[] getPairScores(int c1, int c2) {
		int		pairInd = getPairInd(c1, c2);
		return fPairWeights[pairInd];
	}
	
	/**
	 * Recomputes the whole table from the row group of whichever ranking ran last, so each call,
	 * including through getMeanArr and getStdArr, repeats the summary work.
	 */
	float[][] getMeanTable() {
		CGroup aRows = fPairRows;
		if (aRows == null)
			aRows = fComplementRows;
		float[][]	featureMeans = 
						fMatrixSummary.getColMeansByClass(fAssignments, aRows);
		return featureMeans;
	}
	
		// returns float[class][feature]
	float[][] getStdTable() {
		CGroup aRows = fPairRows;
		if (aRows == null)
			aRows = fComplementRows;
		float[][]	featureStds = 
						fMatrixSummary.getColStdsByClass(fAssignments, aRows);
		return featureStds;
	}

	float[][] getComplementMeanTable() {
		return fOtherMeans;
	}
	
	
	float[][] getComplementStdTable() {
		return fOtherStds;
	}
	

		// returns float[feature]
	float[] getMeanArr(int cInd) {
		return getMeanTable()[cInd];
	}

		// returns float[feature]
	float[] getStdArr(int cInd) {
		return getStdTable()[cInd];
	}

		// index of the class pair (c1, c2) in the order used by rankFeaturesByPairs
	int		getPairInd(int c1, int c2) {
		// After ordering so c1 < c2, the formula counts the pairs in earlier c1 blocks plus c2's
		// offset. With 4 classes, (0,1) gives 0 and (0,3) gives 2; (1,2) gives 0.5*1*4 + 1 = 3,
		// and (2,3) gives 0.5*2*3 + 2 = 5.
		if (c2 < c1) { int tmp = c2; c2 = c1; c1 = tmp; }
		return (int)(0.5 * c1 * (2 * fNumClasses - c1 - 3) + c2 - 1.0);
	}
	
	/**
	 * Signed ratio, positive when the first mean is higher. After CMJAUtil.fixStdDev adjusts each
	 * deviation, means 5 and 3 with deviations 1 and 1 give 2 / 2 = 1.0.
	 */
	float computeWeight(float m1, float m2, float s1, float s2) {
		s1 = CMJAUtil.fixStdDev(s1, m1);
		s2 = CMJAUtil.fixStdDev(s2, m2);
			
		float 	minS = s2; if (s1 < s2) minS = s1;
		return (m1-m2) / (s1+s2);
	}
	
	/**
	 * Overwrites aInds with 0..fMaxFeatures-1 and lets CArrays.indexSort order them by aWeights.
	 * The loop then confirms that each indexed weight is no less than the one before; otherwise it
	 * dumps the arrays and throws IllegalStateException.
	 */
	void sortFeatures(int[] aInds, float[] aWeights) {
		for (int i = 0; i < fMaxFeatures; i++)
			aInds[i] = i;
		CArrays.indexSort(aInds, aWeights);
		int counter = 0;
		for (int i = 1; i < fMaxFeatures; i++) {
			if (aWeights[aInds[i]] < aWeights[aInds[i-1]]) {
				CPredictorAlgImp.dumpArrays(i, counter, aWeights, aInds);
				throw new IllegalStateException(
					"while sorting later element is less than earlier");
			}
		}
	}
	
	/**
	 * Scores each class against all other rows combined. A repeated call with the same group
	 * object, with no pair ranking in between, returns at once and keeps the earlier results.
	 */
	public void rankFeaturesByComplements(CGroup aRows, IRunnableAlg aRA) {
		if (aRows == fComplementRows)
			return;
		fComplementRows = aRows;
		fPairRows = null;
		CMatrixSummary	ms = fMatrixSummary;
		fDataset.getData();
		int		c1, c2, k;
		int		numRows = 0;
		int		numCols = fDataset.getNumCols();
		// numRows is the sum of class counts within aRows, not the dataset's row count, so rows
		// outside the group never enter the pooled statistics.
		int[]	classCounts = fAssignments.getClassCounts(aRows);
		for (int n : classCounts) numRows += n;
		
		
		float[][]	featureMeans = ms.getColMeansByClass(fAssignments, aRows);
		float[][]	featureStds = ms.getColStdsByClass(fAssignments, aRows);
		// Starting at negative infinity lets the first absolute weight of each feature replace it.
		Arrays.fill(fBestWeights, Float.NEGATIVE_INFINITY);
		// The per-class arrays are allocated on the first complement ranking only and reused
		// afterwards; the loops below overwrite every entry.
		if (fComplementWeights == null) {
			fOtherMeans = new float[fNumClasses][fMaxFeatures];
			fOtherStds = new float[fNumClasses][fMaxFeatures];
			
			fComplementWeights = new float[fNumClasses][fMaxFeatures];
			fComplementInds = new int[fNumClasses][fMaxFeatures];
		}
		
		
			// compute overall means
		for (c1 = 0; c1 < fNumClasses; c1++) {
			float[]		otherMeans = fOtherMeans[c1];
			Arrays.fill(otherMeans, 0);
			
			for (c2 = 0; c2 < fNumClasses; c2++) {
				if (c2 == c1) continue;	// skip comparisons with same class
				float[] tmpMeans = featureMeans[c2];
				int numC = classCounts[c2];
				for (k = 0; k < fMaxFeatures; k++)
					otherMeans[k] += tmpMeans[k] * numC;
			}
				// normalize by number of class elements
			float norm = numRows - classCounts[c1];
			for (k = 0; k < fMaxFeatures; k++)
				otherMeans[k] /= norm;
		}
		
			// compute overall deviations
		for (c1 = 0; c1 < fNumClasses; c1++) {
			float[]		otherMeans = fOtherMeans[c1];
			float[]		otherVars = fOtherStds[c1];
			Arrays.fill(otherVars, 0);
			
			for (c2 = 0; c2 < fNumClasses; c2++) {
				if (c2 == c1) continue;	// skip comparisons with same class
				float[] tmpMeans = featureMeans[c2];
				float[] tmpStds = featureStds[c2];
				int numC = classCounts[c2];
				for (k = 0; k < fMaxFeatures; k++) {
					otherVars[k] += tmpStds[k] * tmpStds[k] +
 									 numC * (tmpMeans[k]-otherMeans[k]) * (tmpMeans[k]-otherMeans[k]);
				}
			}
			float norm = numRows - classCounts[c1] - 1;
				// degenerate case when just one complement
				// set norm = 1 to prevent divide by zero.
			if (norm == 0) norm = 1;
			for (k = 0; k < fMaxFeatures; k++)
				otherVars[k] = (float)Math.sqrt(otherVars[k] / norm);
		}
		
			// compute feature weights
		for (k = 0; k < numCols; k++) {
			for (c1 = 0; c1 < fNumClasses; c1++) {
				float m1 = featureMeans[c1][k];
				float m2 = fOtherMeans[c1][k];
				float s1 = featureStds[c1][k];
				float s2 = fOtherStds[c1][k];
				float weight = computeWeight(m1, m2, s1, s2);
				fComplementWeights[c1][k] = weight;
				if (Math.abs(weight) > fBestWeights[k])
					fBestWeights[k] = Math.abs(weight);
			}
		}
		
		
		// Sorting leaves fBestInds ascending by best weight; reversing it puts the most
		// discriminating feature first.
		sortFeatures(fBestInds, fBestWeights);
		CMath.reverse(fBestInds);
		
			// sort the weights of each class against its complement
		for (int cInd = 0; cInd < fComplementWeights.length; cInd++) {
			sortFeatures(fComplementInds[cInd], fComplementWeights[cInd]);
		}
	}
	
	public void rankFeaturesByPairs(CGroup aRows, IRunnableAlg aRA) {
		// Same identity shortcut as for complements; clearing fComplementRows below makes the next
		// complement call recompute, even with its earlier group.
		if (aRows == fPairRows)
			return;
		fPairRows = aRows;
		fComplementRows = null;
		CMatrixSummary	ms = fMatrixSummary;
		fDataset.getData();
		int		numRows = fDataset.getNumRows();
		int		numCols = fDataset.getNumCols();
		int[]	classCounts = fAssignments.getClassCounts(aRows);
		
		
		float[][]	featureMeans = ms.getColMeansByClass(fAssignments, aRows);
		float[][]	featureStds = ms.getColStdsByClass(fAssignments, aRows);
		
		if (fPairWeights == null) {
			fPairWeights = new float[fNumPairs][fMaxFeatures];
			fPairInds = new int[fNumPairs][fMaxFeatures];
		}
		Arrays.fill(fBestWeights, Float.NEGATIVE_INFINITY);
		// pairInd restarts at zero for each feature, so the pair (c1, c2) with c1 < c2 lands in
		// the same slot that getPairInd returns.
		for (int k = 0; k < numCols; k++) {
			int		c1, c2, pairInd;

			pairInd = 0;
			for (c1 = 0; c1 < fNumClasses; c1++) {
				
				for (c2 = c1 + 1; c2 < fNumClasses; c2++) {
					float m1 = featureMeans[c1][k];
					float m2 = featureMeans[c2][k];
					float s1 = featureStds[c1][k];
					float s2 = featureStds[c2][k];
					float weight = computeWeight(m1, m2, s1, s2);
					fPairWeights[pairInd][k] = weight;
					if (Math.abs(weight) > fBestWeights[k])
						fBestWeights[k] = Math.abs(weight);
 					pairInd++;
				}
			}
		}
		
		sortFeatures(fBestInds, fBestWeights);
		CMath.reverse(fBestInds);
		
			// sort the weights using pair indexes
		for (int pairInd = 0; pairInd < fPairWeights.length; pairInd++) {
			sortFeatures(fPairInds[pairInd], fPairWeights[pairInd]);
		}
	}
	
	
// ---
// Save functions
	
	StringBuffer	fBuf = new StringBuffer(1024);
	final static char		kGctDelim = '\t';
	
	/**
	 * Writes a tab followed by the feature index into the shared buffer after clearing it;
	 * toString copies the contents, so the returned string survives later calls.
	 */
	public String getFeatureLine(int i) {
		fBuf.setLength(0);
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
	
	
	/**
	 * Writes one line per feature index from 0 to fMaxFeatures-1, in column order rather than
	 * ranked order.
	 */
	public void SaveFeatures(File	aFile) throws IOException {
		BufferedWriter	outFile = new BufferedWriter( new FileWriter(aFile));
		for (int i = 0; i < fMaxFeatures; i++) {
			String tmp = getFeatureLine(i);
			outFile.write(tmp);
			outFile.newLine();
		}
		outFile.close();
	}
	
}
