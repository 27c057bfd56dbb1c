package com.torranex.genecluster;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JPanel;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CSomAlg
	extends CRunnableAlgImp
	implements ISummaryPanel, Serializable
{
	CSomParams fSomParams = null;

	static class CResults implements Serializable
	{
		float fError;

		float fVarianceExplained;

		float fMinSep = Float.POSITIVE_INFINITY;

		float fMaxSep = Float.NEGATIVE_INFINITY;

		float fAveSep = 0;

		float[] fDistances;

		int[] fClusterNums;

		CMatrix fSomCentroids;

		CMatrix fSomVariances;

		CMatrix fMeans;

		CMatrix fVariances;

		CMatrix fMapDists;

		float[] fWithinScatter;
	}

	double fFinalCalcs = 0;

	float fTotalIterations = 0;

	float fQuantizationError = 0;

	boolean fStorageChanged = false;

	boolean fExternalCentroids = false;

	final public static int kInitRandom = 0;

	final public static int kInitExamples = 1;

	float fError;

	float fVarianceExplained;

	float fMinSep = Float.POSITIVE_INFINITY;

	float fMaxSep = Float.NEGATIVE_INFINITY;

	float fAveSep = 0;

	int[] fAssignments;

	float[] fDistances;

	int[] fClusterNums;

	float[] fWithinScatter;

	transient CClassAssignments fCa;

	transient CMatrix fSomCentroids;

	transient CMatrix fSomVariances;

	transient CMatrix fMeans;

	transient CMatrix fVariances;

	transient static HashMap fMaps = new HashMap();

	transient CMatrix fMapDists;

	transient Random fRNG = new Random(3);

	public final static int kBubble = 0;//!< Bubble neighbor function member, @sa
									    // setNeighborhoodFunction(int).

	public final static int kGaussian = 1;//!< Gaussian neighbor function member, @sa
										  // setNeighborhoodFunction(int).

	public static CSomParams createParams(CDataset d, int aNumRows, int aNumCols)
	{
		return new CSomParams(d, aNumRows, aNumCols);
	}

	protected void auxInit(CSomParams p)
	{
		fSomParams = p;
		fRNG.setSeed(p.fSeed);
		fStorageChanged = true;
		checkStorage();
	}

	/**
	 * Copy Constructor
	 * 
	 * @param aSomAlg
	 */
	public CSomAlg(CSomAlg aSomAlg)
	{
		auxInit(new CSomParams(aSomAlg.fSomParams));
	}

	/**
	 * Most Significant Constructor
	 * 
	 * @param p
	 */
	public CSomAlg(CSomParams p)
	{
		auxInit(p);
	}

	/**
	 * Uses the default CSomParams.
	 * 
	 * @param d
	 *            Dataset on which the SOM will be based.
	 */
	public CSomAlg(CDataset d)
	{
		auxInit(new CSomParams(d));
	}

	/**
	 * Copies all the parameters in aSomAlg to this object.
	 * 
	 * @param aSomAlg
	 *            Algorithm, of which the parameters will be copied.
	 */
	public void copyParams(CSomAlg aSomAlg)
	{
		fSomParams = new CSomParams(aSomAlg);
	}

	/**
	 * @return Shallow clone of this object, clones all the parameters but not
	 *         using the dataset clone.
	 */
	public CSomAlg shallowClone()
	{
		return shallowClone(fSomParams.fDataset);
	}

	public CSomAlg shallowClone(CDataset d)
	{
		CSomAlg somAlg = new CSomAlg(d);
		// Copying the params replaces the ones built by the constructor, so the dataset has to be
		// set again afterwards and the storage marked for reallocation.
		somAlg.copyParams(this);
		somAlg.fSomParams.fDataset = d;
		somAlg.fStorageChanged = true;
		return somAlg;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		System.out.println("Serializing: " + getClass());
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException,
		ClassNotFoundException
	{
		System.out.println("Deserializing: " + getClass());
		in.defaultReadObject();
		fRNG = new Random(fSomParams.fSeed);
		fStorageChanged = true;
		fCa = new CClassAssignments(getNumCentroids(), 1);
		fCa.setClassIDs(fAssignments);
		fMeans = new CMatrix(getNumCentroids(), getDimData());
		fVariances = new CMatrix(getNumCentroids(), getDimData());
		computeMeans(getDataset().getMatrix(), fAssignments, fMeans);
		computeClusterDeviations(fMeans, fVariances);
	}

	/**
	 * TODO: all the results of the Algorithm should compare equal?
	 */
	public boolean equals(Object o)
	{
		if (o != null && o instanceof CSomAlg)
		{
			CSomAlg sa = (CSomAlg) o;
			// Equality compares parameters including the seed, plus the summary error and
			// separation values; centroids and assignments are not compared.
			return fSomParams.reallyEquals(sa.fSomParams) && fError == sa.fError
				&& fVarianceExplained == sa.fVarianceExplained
				&& fMinSep == sa.fMinSep && fMaxSep == sa.fMaxSep
				&& fAveSep == sa.fAveSep;
		} else return false;
	}

	/**
	 * Allocates all per-run storage sized by the map and data dimensions. It is called at the
	 * start of each run, so grid changes made through setNumRows or setNumCols take effect then.
	 */
	void checkStorage()
	{
		if (fStorageChanged)
		{
			int numCentroids = getNumCentroids();
			int numData = getNumData();
			int dimData = getDimData();

			fSomCentroids = new CMatrix(numCentroids, dimData);
			fSomVariances = new CMatrix(numCentroids, dimData);
			fMeans = new CMatrix(numCentroids, dimData);
			fVariances = new CMatrix(numCentroids, dimData);
			// fMapDists holds the map distance between every pair of centroids
			fMapDists = getMap(getNumRows(), getNumCols());

			fClusterNums = new int[numCentroids];
			fWithinScatter = new float[numCentroids];
			fAssignments = new int[numData];
			fDistances = new float[numData];
			fCa = new CClassAssignments(numCentroids, 1);
			fStorageChanged = false;
		}
	}

	/**
	 * Rough estimation of how far along run() is. The SOM iterations count
	 * for 80% and the final calculations for 20%.
	 * 
	 * @return How far long run() is from (going between) 0 to 1.
	 */
	public double getPercentComplete()
	{
		// Iterations count for 80% and the final calculations for 20%. fFinalCalcs reaches 0.91
		// through its fixed steps and is set to 1.0 at the end, so the result can exceed 1 only if
		// the iteration count passes the budget.
		return 0.8 * (fTotalIterations / (double) fSomParams.fMaxIterations)
			+ 0.2 * fFinalCalcs;
	}

	public float getQuantizationError()
	{
		return fQuantizationError;
	}

	public CSomParams getSomParams()
	{
		return fSomParams;
	}

	public int getNumRows()
	{
		return fSomParams.fNumRows;
	}

	public int getNumCols()
	{
		return fSomParams.fNumCols;
	}

	public int getSeed()
	{
		return fSomParams.fSeed;
	}

	public CDataset getDataset()
	{
		return fSomParams.fDataset;
	}

	public int getNumEpochs()
	{
		return fSomParams.fMaxEpochs;
	}

	public int getMaxEpochs()
	{
		return fSomParams.fMaxEpochs;
	}

	public int getNumIterations()
	{
		return fSomParams.fMaxIterations;
	}

	public long getSomMaxIterations()
	{
		return fSomParams.fMaxIterations;
	}

	public float getSigmaInit()
	{
		return fSomParams.fSigmaInit;
	}

	public float getSigmaFinal()
	{
		return fSomParams.fSigmaFinal;
	}

	public float getAlphaInit()
	{
		return fSomParams.fAlphaInit;
	}

	public float getAlphaFinal()
	{
		return fSomParams.fAlphaFinal;
	}

	public int getInitMethod()
	{
		return fSomParams.fInitMethod;
	}

	public int getNeighborhoodFunction()
	{
		return fSomParams.fNeighborhoodFunction;
	}

	/**
	 * 
	 * @return getNumRows() * getNumCols()
	 */
	public int getNumCentroids()
	{
		return getNumRows() * getNumCols();
	}

	/**
	 * 
	 * @return getDataset().getNumRows()
	 */
	public int getNumData()
	{
		return getDataset().getNumRows();
	}

	/**
	 * 
	 * @return getDataset().getNumCols()
	 */
	public int getDimData()
	{
		return getDataset().getNumCols();
	}

	/**
	 * Convert from 2d indices to linear index
	 * 
	 * @param aSomRows
	 * 
	 * @param aSomCols
	 * 
	 * @param aCurRow
	 * 
	 * @param aCurCol
	 * 
	 * @return Linearized index
	 */
	public static int getCentroidInd(int aSomRows, int aSomCols, int aCurRow,
		int aCurCol)
	{
		int result = 0;
		if (aSomRows < aSomCols) result = aCurRow * aSomCols + aCurCol;
		else result = aCurCol * aSomRows + aCurRow;
		return result;
	}

	/**
	 * The number of examples in cluster
	 * 
	 * @param cInd
	 * @return
	 */
	public int getClusterNum(int cInd)
	{
		return fClusterNums[cInd];
	}

	public int[] getClusterNums()
	{
		return fClusterNums;
	}

	/**
	 * The cluster assignment of the example
	 * 
	 * @param aDataInd
	 * @return
	 */
	public int getCluster(int aDataInd)
	{
		return fAssignments[aDataInd];
	}

	/**
	 * The cluster assignments of ALL examples.
	 * 
	 * @return
	 */
	public CClassAssignments getAssignments()
	{
		return fCa;
	}

	public float getDistance(int aDataInd)
	{
		return fDistances[aDataInd];
	}

	public float getCosineSimilarity(int aDataInd)
	{
		int cInd = fCa.getClassID(aDataInd);
		float[] dataRow = getDataset().getRow(aDataInd);
		float[] centroidRow = fMeans.getRow(cInd);
		float d = CVector.cosineSimilarity(dataRow, centroidRow);
		return d;
	}

	public Random getRNG()
	{
		return fRNG;
	}

	public void setCentroids(CMatrix m)
	{
		fSomCentroids = m;
		fExternalCentroids = true;
	}

	public CMatrix getSomCentroids()
	{
		return fSomCentroids;
	}

	public CMatrix getSomSigmas()
	{
		return fSomVariances;
	}

	public CMatrix getMeanCentroids()
	{
		return fMeans;
	}

	public CMatrix getMeanSigmas()
	{
		return fVariances;
	}

	public float getError()
	{
		return fError;
	}

	public float getVarianceExplained()
	{
		return fVarianceExplained;
	}

	public float getWithinScatter(int i)
	{
		return fWithinScatter[i];
	}

	public float getMinSep()
	{
		return fMinSep;
	}

	public float getMaxSep()
	{
		return fMaxSep;
	}

	public float getAveSep()
	{
		return fAveSep;
	}

	public String toString()
	{
		DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		nf.applyPattern("0.###E0");
		String sErr = nf.format(getError());

		return getNumRows() + "_" + getNumCols() + "_" + getSeed() + "_"
			+ sErr;
	}

	public String getShortName()
	{
		return getNumRows() + "_" + getNumCols() + "_" + getSeed();
	}

	String getNeighborhoodString(int i)
	{
		if (i == kBubble) return "Bubble";
		else if (i == kGaussian) return "Gaussian";
		else return "Invalid Function";
	}

	public void setInitMethod(int aInitMethod)
	{
		fSomParams.fInitMethod = aInitMethod;
	}

	public void setNeighborhoodFunction(int f)
	{
		fSomParams.fNeighborhoodFunction = f;
	}

	public void setAlphaInit(float f)
	{
		fSomParams.fAlphaInit = f;
	}

	public void setAlphaFinal(float f)
	{
		fSomParams.fAlphaFinal = f;
	}

	public void setSigmaInit(float f)
	{
		fSomParams.fSigmaInit = f;
	}

	public void setSigmaFinal(float f)
	{
		fSomParams.fSigmaFinal = f;
	}

	public void setNumRows(int aRows)
	{
		if (aRows != getNumRows())
		{
			fSomParams.fNumRows = aRows;
			fStorageChanged = true;
		}
	}

	public void setNumCols(int aCols)
	{
		if (aCols != getNumCols())
		{
			fSomParams.fNumCols = aCols;
			fStorageChanged = true;
		}
	}

	public void setNumEpochs(int aEpochs)
	{
		fSomParams.fMaxEpochs = aEpochs;
	}

	public void setNumIterations(int i)
	{
		fSomParams.fMaxIterations = i;
	}

	public void setSeed(int aSeed)
	{
		fSomParams.fSeed = aSeed;
		// Reseeds the live generator as well as the stored seed, so the next initialisation and
		// shuffles follow from it.
		fRNG.setSeed(aSeed);
		CMJAUtil.debugPrintln("CSomAlg::setSeed\tsetting seed to: " + aSeed);
	}

	public void debugToString()
	{
		System.out.println("CSomAlg:");
		System.out.println("  Rows[" + getNumRows() + "]");
		System.out.println("  Cols[" + getNumCols() + "]");
		System.out.println("  Epochs[" + getMaxEpochs() + "]");
		System.out.println("  Neighborhood Func: "
			+ getNeighborhoodString(getNeighborhoodFunction()));
		System.out.println("  AlphaInit: " + getAlphaInit());
		System.out.println("  AlphaFinal: " + getAlphaFinal());
		System.out.println("  SigmaInit: " + getSigmaInit());
		System.out.println("  SigmaFinal: " + getSigmaFinal());
	}

	public void SaveAll(String aBaseName) throws IOException
	{
		// save centroids as rows
		BufferedWriter outFile = new BufferedWriter(new FileWriter(aBaseName
			+ "_centroids.txt"));

		for (int i = 0; i < fSomCentroids.getNumRows(); i++)
		{
			String theLine = fSomCentroids.getFileLine(i);
			theLine += "\tc" + Integer.toString(i);
			outFile.write(theLine);
			outFile.newLine();
		}
		outFile.close();

		// save dataset as rows
		outFile = new BufferedWriter(new FileWriter(aBaseName + "_data.txt"));
		CDataset d = getDataset();

		for (int i = 0; i < d.getNumRows(); i++)
		{
			String theLine = d.getRowLabel(i);
			theLine += '\t' + Integer.toString(fAssignments[i]);
			theLine += '\t' + Float.toString(fDistances[i]);
			outFile.write(theLine);
			outFile.newLine();
		}
		outFile.close();
	}

	/**
	 * Initialize the SOM centroids, either randomly or from examples of the
	 * dataset, unless they were set externally.
	 */
	public void initCentroids()
	{
		// Centroids set through setCentroids are kept as given and are not reinitialised. They are
		// expected to have the same shape as the storage sized by checkStorage.
		if (fExternalCentroids) return;
		int numCentroids = getNumCentroids();
		int numData = getNumData();
		int dimData = getDimData();

		// When there are more centroids than examples, only numData centroids can use examples;
		// the rest are filled randomly within the column ranges, so the ranges must be computed in
		// that case too.
		int theBound = Math.min(numCentroids, numData);
		int[] inds = CMath.randomSubset(numCentroids, numData, fRNG);

		float[] tmp = new float[dimData];
		CVector theMags = new CVector(1);
		float[] theMins = new float[dimData];
		float[] theMaxs = new float[dimData];

		// first we find min and max of each column if  
		// we're using random initialization method
		if (getInitMethod() == kInitRandom || theBound < numCentroids)
		{

			float[][] theData = getDataset().getData();

			for (int jj = 0; jj < dimData; jj++)
			{
				theMaxs[jj] = Float.NEGATIVE_INFINITY;
				theMins[jj] = Float.POSITIVE_INFINITY;
			}

			for (int ii = 0; ii < numData; ii++)
			{
				float[] row = theData[ii];
				for (int jj = 0; jj < dimData; jj++)
				{
					if (row[jj] < theMins[jj]) theMins[jj] = row[jj];
					if (row[jj] > theMaxs[jj]) theMaxs[jj] = row[jj];
				}
			}
		}

		// randomize rows between the min and max for each column
		// or use the input matrix, whichever is appropriate
		for (int i = 0; i < theBound; i++)
		{
			if (getInitMethod() == kInitExamples)
			{
				fSomCentroids.setRow(i, getDataset().getMatrix().getRow(inds[i]));
			} else if (getInitMethod() == kInitRandom)
			{

				float mag = 0;
				for (int k = 0; k < dimData; k++)
				{
					tmp[k] = theMins[k] + (theMaxs[k] - theMins[k])
						* fRNG.nextFloat();
					mag += tmp[k] * tmp[k];
				}
				fSomCentroids.setRow(i, tmp);
			}
		}
		for (int i = theBound; i < numCentroids; i++)
		{
			for (int k = 0; k < dimData; k++)
				tmp[k] = theMins[k] + (theMaxs[k] - theMins[k]) * fRNG.nextFloat();
			fSomCentroids.setRow(i, tmp);
		}
	}

	/**
	 * Returns the SOM map of the given size, creating and caching it if needed.
	 * 
	 * @param aSomRows
	 *            Number of rows in SOM2.
	 * @param aSomCols
	 *            Number of cols in SOM2.
	 * 
	 * @return Map of distances.
	 */
	public static CMatrix getMap(int aSomRows, int aSomCols)
	{
		// Rows and columns are swapped so that r x c and c x r share one cached map.
		// getCentroidInd uses the same ordering, so linear indices match the cached map either
		// way.
		if (aSomRows > aSomCols)
		{
			int tmp = aSomRows;
			aSomRows = aSomCols;
			aSomCols = tmp;
		}
		// The cache is static and shared by all instances; it is filled without synchronization
		// and entries are never evicted.
		Integer rowKey = new Integer(aSomRows);
		HashMap colMap = (HashMap) fMaps.get(rowKey);
		if (colMap == null)
		{
			colMap = new HashMap();
			fMaps.put(rowKey, colMap);
		}
		Integer colKey = new Integer(aSomCols);
		CMatrix mapMatrix = (CMatrix) colMap.get(colKey);
		if (mapMatrix == null)
		{
			mapMatrix = createMap(aSomRows, aSomCols);
			colMap.put(colKey, mapMatrix);
		}
		return mapMatrix;
	}

	static CMatrix createMap(int aSomRows, int aSomCols)
	{
		int numCentroids = aSomRows * aSomCols;
		CMatrix mapMatrix = new CMatrix(numCentroids, numCentroids);
		float[][] tmpDists = mapMatrix.getData();
		float maxMapDist = Float.NEGATIVE_INFINITY;

		int somCols = aSomCols;
		float x1, x2, y1, y2;
		for (int i = 0; i < numCentroids; i++)
		// We set up a map such that m[i][j]=m[j][i] for speedy lookup
		{
			// Cell i sits at column i % cols and row i / cols. With 4 columns, cells 1 and 6 lie
			// at (1,0) and (2,1), a map distance of sqrt(2).
			x1 = i % somCols;
			y1 = i / somCols;
			for (int j = 0; j < numCentroids; j++)
			{
				x2 = j % somCols;
				y2 = j / somCols;
				tmpDists[i][j] = (float) Math.sqrt(Math.pow((x1 - x2), 2.0)
					+ Math.pow((y1 - y2), 2.0));
				if (maxMapDist < tmpDists[i][j]) maxMapDist = tmpDists[i][j];
			}
		}
		return mapMatrix;
	}

	/**
	 * Does one epoch. loopRun may call do this often times, based on maxIterations
	 * set by the user.
	 * 
	 * @param aMaxIterations
	 *            Upper bound on the number of examples processed in this epoch.
	 * @return Quantization error (to be used for debugging).
	 * 
	 * @throws EThreadStopped
	 *             If a stop signal was sent to the run() method from another
	 *             thread, it will be thrown by checkRunState.
	 */
	protected float doEpoch(int aMaxIterations) throws EThreadStopped
	{
		int numDataRows = getNumData();
		int dimData = getDimData();

		float[][] theData = getDataset().getMatrix().getData();

		float[][] theCentroids = fSomCentroids.getData();

		int numCentroids = fSomCentroids.getNumRows();

		// A zero initial sigma or alpha makes these ratios infinite or NaN, and so do the rates
		// derived from them.
		float sigmaRatio = getSigmaFinal() / getSigmaInit();
		float alphaRatio = getAlphaFinal() / getAlphaInit();
		float maxIterations = getSomMaxIterations();
		float quantErr = 0;
		float minDist, dist;
		int cInd;

		// Returns a permutation of all data indices, so each epoch visits examples in a new random
		// order drawn from fRNG, which keeps a run repeatable for a given seed.
		int[] inds = CMath.randomSubset(numDataRows, numDataRows, fRNG);

		Assert.asssert(fClusterNums.length == getNumCentroids());
		Arrays.fill(fClusterNums, 0);
		for (int i = 0; i < numDataRows && i < aMaxIterations; i++)
		{
			int dataInd = inds[i];
			float[] theRow = theData[dataInd];

			// need to find the closest centroid

			minDist = Float.MAX_VALUE;
			cInd = -1;
			for (int j = 0; j < numCentroids; j++)
			{
				dist = CMath.EuclidDistSquared(theRow, theCentroids[j]);

				if (dist < minDist)
				{
					cInd = j;
					minDist = dist;
				}
			}

			minDist = (float) Math.sqrt(minDist);

			//store cluster assignment and distance for later use
			fAssignments[dataInd] = cInd;
			fDistances[dataInd] = minDist;

			fClusterNums[cInd]++;
			quantErr += minDist;

			// as we iterate through, we tend to make lap with the learning more precise
			float alpha = getAlphaInit()
				* (float) Math.pow(alphaRatio, (fTotalIterations / maxIterations));
			float sigma = getSigmaInit()
				* (float) Math.pow(sigmaRatio, (fTotalIterations / maxIterations));

			// adjust all weights in response to the best
			float[] mapDists = fMapDists.getRow(cInd);
			for (int j = 0; j < numCentroids; j++)
			{
				float[] c1 = theCentroids[j];
				// find the amount to change
				float h = 0;
				// Bubble gives every cell strictly within sigma the full rate alpha and all others
				// nothing. Gaussian gives every cell a weight that falls off with map distance;
				// with sigma 1 a neighbour one step away gets alpha * exp(-0.5), about 0.61 alpha.
				// Any other function value leaves h at 0, so no centroid moves.
				if (getNeighborhoodFunction() == kBubble)
				{
					if (mapDists[j] < sigma) h = alpha;//bubble neigh. functions
				} else if (getNeighborhoodFunction() == kGaussian)//gaussian
					h = alpha
						* (float) Math.exp(-mapDists[j] * mapDists[j]
							/ (2 * sigma * sigma));

				// adjust the weight to eventually reach the input pattern
				if (h > 0) for (int k = 0; k < dimData; k++)
					c1[k] = c1[k] + h * (theRow[k] - c1[k]);
				// Checked inside the centroid loop as well so a stop request is honoured during
				// large maps, not only between examples.
				CThreads.checkRunState();
				Thread.yield();
			}
			fTotalIterations++;
			notifyListeners(1);
			CThreads.checkRunState();
			Thread.yield();
		}

		// Only examples visited in this epoch got fresh assignments; entries not visited keep
		// their values from an earlier epoch.
		fCa.setClassIDs(fAssignments);

		return quantErr;
	}

	/**
	 * Finds the centroids of each of the clusters of observations in the Matrix
	 * aData, using the assignments aAssignments. Puts the result in Matrix aMeans,
	 * which must be of size aNumClusters x aData.getNumCols().
	 * 
	 * @param aData
	 *            Matrix of data.
	 * @param aAssignments
	 *            Assignment of each row of aData to one of the clusters.
	 * @param aMeans
	 *            Matrix of means.
	 * @return int[] aNumClusters crossed with each cluster number and giving the
	 *         number of rows in aData that were assigned to that cluster.
	 * @throws EThreadStopped
	 *             If a stop signal was sent to the run() method from another
	 *             thread, it will be thrown by checkRunState.
	 */
	public int[] computeMeans(CMatrix aData, int[] aAssignments, CMatrix aMeans)
		throws EThreadStopped
	{
		int numRows = aData.getNumRows();
		int numClusters = aMeans.getNumRows();

		int[] theCounts = new int[numClusters];

		aMeans.clear();

		// Every assignment must be a valid row of aMeans; a -1 or out-of-range value throws.
		for (int i = 0; i < numRows; i++)
		{
			int cInd = aAssignments[i];
			theCounts[cInd]++;
			aMeans.getRowVec(cInd).addVector(aData.getRowVec(i));
		}
		notifyListeners(1);
		CThreads.checkRunState();
		Thread.yield();
		// in essence this divides each column by the number of rows owned by it
		// the 1/cnt could be computed and multipled, saving time
		for (int i = 0; i < numClusters; i++)
			if (theCounts[i] > 0) aMeans.getRowVec(i).divideBy(theCounts[i]);
		notifyListeners(1);
		CThreads.checkRunState();
		Thread.yield();
		return theCounts;
	}

	/**
	 * Finds the standard deviations of each of the clusters.
	 * 
	 * @param aMeans
	 *            Matrix of centroids.
	 * @param aVariances
	 *            Matrix of variances (standard deviations).
	 * @throws EThreadStopped
	 *             If a stop signal was sent to the run() method from another
	 *             thread, it will be thrown by checkRunState.
	 */
	public void computeClusterDeviations(CMatrix aMeans, CMatrix aVariances)
		throws EThreadStopped
	{
		int numDataRows = getNumData();
		int dimData = getDimData();
		int numCentroids = getNumCentroids();

		float[][] theData = getDataset().getData();
		aVariances.clear();
		for (int i = 0; i < numDataRows; i++)
		{
			float[] m = aMeans.getRow(fAssignments[i]);
			float[] v = aVariances.getRow(fAssignments[i]);
			float[] x = theData[i];
			for (int k = 0; k < dimData; k++)
			{
				float tmp = x[k] - m[k];
				v[k] += tmp * tmp;
			}
			CThreads.checkRunState();
			Thread.yield();
		}

		// Divides by the counts from the last epoch's fClusterNums, which count only the examples
		// visited in that epoch.
		for (int j = 0; j < numCentroids; j++)
		{
			float[] v = aVariances.getRow(j);
			int num = getClusterNum(j);
			// Clusters with fewer than two members are divided by 1, so an empty cluster gets zero
			// deviations and a single member gets its raw distance instead of a division by zero.
			if (num < 2) num = 2;
			for (int k = 0; k < dimData; k++)
				v[k] = (float) Math.sqrt((v[k]) / (num - 1));
			CThreads.checkRunState();
			Thread.yield();
		}
		notifyListeners(1);
		CThreads.checkRunState();
		Thread.yield();
	}

	/**
	 * Every row of aData is compared against every Mean in aMeans and the distance
	 * recorded. Each row of aData thus has aMeans.getNumRows() number of distances
	 * associated with it. The number of Distances can be reduced by setting
	 * aNumDists to something less. This is useful, if, for instance, only the
	 * assignment of the point to its proper cluster is desired. After finding the
	 * distance, a Ranking of the Distance and Mean pairs is returned, which the
	 * caller can peruse for information.
	 * 
	 * @param aMeans
	 *            Matrix of centroids to compare against.
	 * @param aData
	 *            Matrix to be compared against means.
	 * @param aNumDists
	 *            If less than getNumCentroids, then only the n closest
	 *            observations will be retained. Else the ranking will include all
	 *            centroids.
	 * @return ClassAssignment, a helper class that has for each of the elements of
	 *         aData, the distances to each of the centroids.
	 * @throws EThreadStopped
	 *             If a stop signal was sent to the run() method from another
	 *             thread, it will be thrown by checkRunState.
	 */
	public CClassAssignments computeDistances(CMatrix aMeans, CMatrix aData,
		int aNumDists) throws EThreadStopped
	{
		int numData = getNumData();
		int numCentroids = getNumCentroids();

		// Clamped so that asking for more ranks than there are centroids does not read past the
		// sorted array.
		if (aNumDists > numCentroids) aNumDists = numCentroids;

		float[][] theData = aData.getData();
		float[][] theMeans = aMeans.getData();

		CClusterData[] tmpDists = new CClusterData[numCentroids];
		for (int i = 0; i < numCentroids; i++)
			tmpDists[i] = new CClusterData();

		CClassAssignments ca = new CClassAssignments(numCentroids, aNumDists,
			numData);

		// computes the distance between every data point and every mean
		for (int i = 0; i < numData; i++)
		{
			float[] theRow = theData[i];
			for (int j = 0; j < numCentroids; j++)
			{
				tmpDists[j].setDataID(i);
				tmpDists[j].setClassID(j);
				tmpDists[j].setDistance(CMath.EuclidDistSquared(theRow, theMeans[j]));
			}
			CClusterData.sortByDistance(tmpDists);
			for (int k = 0; k < aNumDists; k++)
			{
				// Result slot k for example i is stored at k * numData + i, so all nearest entries
				// come first, then all second-nearest ones.
				ca.setClusterData(tmpDists[k], k * numData + i);
			}
			notifyListeners(1);
			CThreads.checkRunState();
			Thread.yield();
		}

		return ca;
	}

	/**
	 * Computes the standard sum of squares of each of the clusters.
	 * 
	 * This should also include the within cluster squared scatter divided by the
	 * cluster size.
	 * 
	 * @param ca
	 *            Tells the distance from each data point to a centroid.
	 * 
	 * @return Scatter of the within cluster variances.
	 */
	public float computeScatter(CClassAssignments ca)
	{
		int numData = getNumData();
		int dimData = getDimData();
		int numCentroids = getNumCentroids();
		float totalScatter = (float) 0.0, d;

		Arrays.fill(fWithinScatter, 0f);
		for (int i = 0; i < numData; i++)
		{
			CClusterData tmpData = ca.getClusterData(i);
			d = tmpData.getDistance();
			// The summed distances are squared Euclidean distances, so each cluster's entry
			// becomes a sample variance after the division below.
			fWithinScatter[tmpData.getClassID()] += d;
			totalScatter += d;
		}

		for (int j = 0; j < numCentroids; j++)
		{
			int num = getClusterNum(j);
			// Clusters with zero or one member get scatter 0; computeCentroidSeparation then skips
			// pairs where both clusters have 0.
			if (num <= 1) fWithinScatter[j] = 0;
			else fWithinScatter[j] /= (float) (num - 1);
		}
		if (numData <= 1) return 0;
		else return totalScatter / (float) (numData - 1); // unbiased variance estimate of ca
	}

	/**
	 * 
	 * TODO: a centroid that has no loci closest to it should be penalized. How
	 * about all other centroids that contain no data?
	 */
	public float computeTightness()
	{
		float tightness = 0;

		return tightness;
	}

	/**
	 * This method computes various measures of the separation between the
	 * centroids of the clusters. Intercentroid separation is defined as the
	 * distance between two centroids d(ci, cj) over the sum of the square roots
	 * of the within cluster scatters. That is, the separation wij is: d(ci, cj) /
	 * (sqrt(Si) + sqrt(Sj)), where S is the scatter of the cluster.
	 * computeCentroidSeparation(aMeans) uses a threshold of 0.5.
	 * 
	 * This may be used for debugging, to make sure cluster separation is good.
	 * 
	 * @param aMeans
	 *            centroids
	 * @return Average Separation
	 */
	public float computeCentroidSeparation(CMatrix aMeans)
	{
		return computeCentroidSeparation(aMeans, (float) 0.5);
	}

	public float computeCentroidSeparation(CMatrix aMeans, float aThresh)
	{
		int numCentroids = aMeans.getNumRows();
		float[][] theMeans = aMeans.getData();
		float sep;
		int numFail = 0, numValid = 0;
		fAveSep = 0;
		fMinSep = Float.POSITIVE_INFINITY;
		fMaxSep = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < numCentroids; i++)
		{
			for (int j = i + 1; j < numCentroids; j++)
			{
				double denom = Math.sqrt(fWithinScatter[i])
					+ Math.sqrt(fWithinScatter[j]);
				// Pairs where both scatters are zero are skipped. When every pair is skipped,
				// numValid stays 0 and the average below becomes NaN.
				if (denom == 0) continue;
				numValid++;
				double d = Math.sqrt((double) CMath.EuclidDistSquared(theMeans[i],
					theMeans[j]));
				CMJAUtil.debugPrintln("\tcentroid distance[" + i + "," + j + "]: "
					+ d);
				float sep1 = (float) (d / denom);
				sep = sep1;
				// numFail is counted but not returned; the result is the mean separation, with min
				// and max kept in fields.
				if (sep < aThresh) numFail++;
				if (sep < fMinSep) fMinSep = sep;
				if (sep > fMaxSep) fMaxSep = sep;
				fAveSep += sep;
			}
		}
		fAveSep /= numValid;
		return fAveSep;
	}

	/**
	 * Computes the sum of the scatter of each variable (feature) over all
	 * observations in the dataset. This is the alternative quick way to compute
	 * the total variance. This method only works properly when the centroids are
	 * those of the means of the data.
	 * 
	 * @return The within cluster Sum of Squares.
	 */
	public float computeScatter1()
	{
		CMatrixSummary mSum = getDataset().getMatrixSummary();
		float numRows = getNumData();
		if (numRows < 2) numRows = 2;
		CVector scatterVector = new CVector(mSum.getRowSumOfSquares());
		// This produces the normalized variance, the estimator is bias is
		// removed by subtracting each mean from each columuber of the
		// dataset, in effect shifting the mean to zero.
		// in order to put this into (biased) Sum Squares form, we
		// first multiply by (Data.getNumRows()-1), then subtract each
		// column wise mean squared. However, when the centroids are
		// used in place of the means, summed by column over the clusters,
		// they are weighted by the cluster size. Also, note that if
		// each mean column is shifted to zero, then the linear term in the
		// product sum is also zero, so we do not have sum_j[ (fClusterNums[
		// i ]*fMeans[i,j])^2 ], but sum_j[ fClusterNums[ i ]*fMeans[i,j]^2 ]
		scatterVector.divideBy(numRows - 1);
		int size = scatterVector.getSize();
		float[] scatterData = scatterVector.getData();
		for (int i = 0; i < fClusterNums.length; i++)
		{
			// Each cluster's squared mean is weighted by its size over n - 1, so it is subtracted
			// from the per-column sum-of-squares variance estimate.
			float scale = fClusterNums[i] / (numRows - 1);
			float[] meanData = fMeans.getRowVec(i).getData();
			for (int j = 0; j < size; j++)
			{
				scatterData[j] = scatterData[j] - (scale * meanData[j] * meanData[j]);
			}
		}
		float totalScatter = 0;
		for (int j = 0; j < size; j++)
		{
			totalScatter += scatterData[j];
		}
		return totalScatter;
	}

	public void beforeLoopRun()
	{
		notifyListeners(0);
	}

	public void afterLoopRun()
	{
		notifyListeners(3);
	}

	/**
	 * This method runs a SOM algorithm on the currently loaded dataset.
	 * 
	 * @throws EThreadStopped
	 */
	public void loopRun() throws EThreadStopped
	{
		checkStorage();

		int numData = getNumData();
		float theError = 0;
		float quantErr = 0;
		float totalVar = getDataset().getMatrix().getTotalVariance();
		int maxIterations = (int) getSomMaxIterations();
		// Raising the iteration budget to at least the data size lets every example be visited
		// once in an epoch. The raised value is written back into the params, so later runs and
		// getPercentComplete see it.
		maxIterations = Math.max(numData, maxIterations);
		fSomParams.fMaxIterations = maxIterations;
		fTotalIterations = 0;
		fFinalCalcs = 0;

		initCentroids();
		// A one-cell map runs a single epoch only, since all examples share the same centroid and
		// extra passes would just pull it toward the mean.
		if (getNumCentroids() > 1)
		{
			// Epoch count is integer division of iterations by data size; with 100 examples and
			// 10000 iterations that is 100 epochs, each visiting every example once in a fresh
			// random order.
			int maxEpochs = ((int) maxIterations / numData);
			for (int i = 0; i < maxEpochs; i++)
				quantErr = doEpoch(maxIterations);
		} else
			quantErr = doEpoch(maxIterations);

		computeMeans(getDataset().getMatrix(), fAssignments, fMeans);
		fFinalCalcs += 0.22;

		computeClusterDeviations(fMeans, fVariances);
		fFinalCalcs += 0.22;

		computeClusterDeviations(fSomCentroids, fSomVariances);
		fFinalCalcs += 0.22;
		// Only the two nearest centroids per example are kept; computeScatter reads slot 0 for
		// each example, which is its nearest mean, so the scatter uses squared distances to the
		// recomputed means rather than to the SOM centroids.
		CClassAssignments fAuxCa = computeDistances(fMeans, getDataset()
			.getMatrix(), 2);
		fFinalCalcs += 0.25;
		float withinScatter = computeScatter(fAuxCa);
		float tmpAveSep = computeCentroidSeparation(fMeans);
		fQuantizationError = quantErr / (float) numData;

		// Clamping to 2 keeps the divisor numData - 1 at least 1, so a single example does not
		// divide by zero. fQuantizationError above was already computed with the true count.
		if (numData < 2) numData = 2;
		quantErr /= (numData - 1);
		CMJAUtil.debugPrintln("CSomAlg::loopRun, TotalVar: " + totalVar
			+ " TotalScatter: " + withinScatter + " quantErr: " + quantErr);
		CMJAUtil.debugPrintln("\tAveSep: " + getAveSep() + " Min Sep: "
			+ getMinSep() + " Max Sep: " + getMaxSep());

		theError = withinScatter;
		fError = theError;
		// Fraction of total variance not left in the within-cluster scatter; a totalVar of zero
		// gives NaN or infinity.
		fVarianceExplained = (totalVar - fError) / totalVar;
		fCa.setName(this.toString());
		// Setting 1.0 at the end overrides the 0.91 accumulated from the fixed steps, so progress
		// reads complete only after every step finished.
		fFinalCalcs = 1.0; // signifies successful completion
	}

	public void doRun() throws Exception
	{
		loopRun();
	}

	/**
	 * Creates a new Dataset made up the centroids. Requires that fClusterNums is
	 * not null.
	 */
	public CDataset createDataset()
	{
		CDataset newDataset = null;
		// Enforces:
		Assert.asssert(fClusterNums != null);

		List centroidList = CMJAUtil.createList();

		for (int i = 0; i < fClusterNums.length; i++)
		{
			// Only clusters that got members in the last epoch become rows, so the new dataset can
			// have fewer rows than the map has cells, and labels c0, c1... are renumbered densely.
			if (fClusterNums[i] != 0)
			{
				centroidList.add(fMeans.getRow(i));
			}
		}

		int numRows = centroidList.size();
		int numCols = getDataset().getNumCols();
		newDataset = new CDataset(numRows, numCols);

		float[][] newData = newDataset.getData();

		for (int i = 0; i < centroidList.size(); i++)
		{
			float[] centroid = (float[]) centroidList.get(i);
			System.arraycopy(centroid, 0, newData[i], 0, numCols);
			newDataset.setRowLabel(i, "c" + Integer.toString(i));
			newDataset.setRowDesc(i, "c" + Integer.toString(i));
		}

		String[] colLabels = getDataset().getColLabels();
		String[] colDescs = getDataset().getColDescs();

		// Loops over the description count but copies labels, so the two arrays must have at least
		// the same length.
		for (int i = 0; i < colDescs.length; i++)
		{
			newDataset.setColLabel(i, colLabels[i]);
		}

		newDataset.setName(CGlobals.getObjectManager().getUniqueName("centroids"));
		return newDataset;
	}

	public JPanel createSummaryPanel()
	{
		return (JPanel) new SummaryPanel(this);
	}

	public static class CSomParams implements Serializable
	{
		CDataset fDataset = null;

		public int fNumRows = 0;

		public int fNumCols = 0;

		public int fSeed = 42;

		public int fConvergenceFunction = 0;

		public int fMaxIterations = 10000;

		public int fMaxEpochs = 50;

		public float fSigmaInit = (float) 5.0;

		public float fSigmaFinal = (float) 0.5;

		public float fAlphaInit = (float) 0.1;

		public float fAlphaFinal = (float) 0.005;

		public int fInitMethod = kInitRandom;

		public int fNeighborhoodFunction = kBubble;

		protected void auxInit(CDataset d, int aNumRows, int aNumCols)
		{
			fDataset = d;
			fNumRows = aNumRows;
			fNumCols = aNumCols;
		}

		public CSomParams()
		{
			auxInit(null, 2, 1);
		}

		public CSomParams(CDataset d)
		{
			auxInit(d, 2, 1);
		}

		public CSomParams(CDataset d, int aNumRows, int aNumCols)
		{
			auxInit(d, aNumRows, aNumCols);
		}

		/**
		 * Copy Constructor
		 * 
		 */
		public CSomParams(CSomAlg aSomAlg)
		{
			this(aSomAlg.getSomParams());
		}

		public CSomParams(CSomParams aParams)
		{
			fDataset = aParams.fDataset;
			fNumRows = aParams.fNumRows;
			fNumCols = aParams.fNumCols;
			fSeed = aParams.fSeed;
			fConvergenceFunction = aParams.fConvergenceFunction;
			fMaxIterations = aParams.fMaxIterations;
			fMaxEpochs = aParams.fMaxEpochs;
			fSigmaInit = aParams.fSigmaInit;
			fSigmaFinal = aParams.fSigmaFinal;
			fAlphaInit = aParams.fAlphaInit;
			fAlphaFinal = aParams.fAlphaFinal;
			fInitMethod = aParams.fInitMethod;
			fNeighborhoodFunction = aParams.fNeighborhoodFunction;
		}

		public CSomParams shallowClone()
		{
			CSomParams newParams = new CSomParams(this);
			return newParams;
		}

		public CSomParams deepClone()
		{
			CSomParams newParams = new CSomParams(this);
			newParams.fDataset = fDataset.deepClone();
			return newParams;
		}

		private void writeObject(ObjectOutputStream out) throws IOException
		{
			System.out.println("Serializing: " + getClass());
			out.defaultWriteObject();
		}

		private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException
		{
			System.out.println("Deserializing: " + getClass());
			in.defaultReadObject();
		}

		/**
		 * Does not consider equal seeds.
		 */
		public boolean equals(Object o)
		{
			if (o != null && o instanceof CSomParams)
			{
				CSomParams p1 = (CSomParams) o;
				// A null dataset here throws instead of returning false.
				return fDataset.equals(p1.fDataset) && fNumRows == p1.fNumRows
					&& fNumCols == p1.fNumCols && fMaxIterations == p1.fMaxIterations
					&& fMaxEpochs == p1.fMaxEpochs && fInitMethod == p1.fInitMethod
					&& fSigmaInit == p1.fSigmaInit && fSigmaFinal == p1.fSigmaFinal
					&& fAlphaInit == p1.fAlphaInit && fAlphaFinal == p1.fAlphaFinal
					&& fConvergenceFunction == p1.fConvergenceFunction
					&& fNeighborhoodFunction == p1.fNeighborhoodFunction;
			} else return false;
		}

		private final boolean reallyEquals(CSomParams params)
		{
			return equals(params) && fSeed == params.fSeed;
		}
	}

	static class SummaryPanel extends JPanel
	{
		JLabel lName = CMJAUI.createLabel("Name:");

		JLabel lDatasetName = CMJAUI.createLabel("Dataset Name:");

		JLabel lDataDim = CMJAUI.createLabel("Data Rows x Cols:");

		JLabel lSomDim = CMJAUI.createLabel("SOM Rows x Cols:");

		JLabel lNameStr;

		JLabel lDatasetNameStr;

		JLabel lDataDimStr;

		JLabel lSomDimStr;

		SummaryPanel(CSomAlg sa)
		{
			CDataset d = sa.getDataset();
			lNameStr = CMJAUI.createLabel(sa.toString());
			lDatasetNameStr = CMJAUI.createLabel(d.toString());
			lDataDimStr = CMJAUI.createLabel(Integer.toString(d.getNumRows())
				+ " x " + Integer.toString(d.getNumCols()));
			lSomDimStr = CMJAUI.createLabel(Integer.toString(sa.getNumRows())
				+ " x " + Integer.toString(sa.getNumCols()));
			JPanel cp = (JPanel) this;
			cp.setLayout(new GridBagLayout());
			// anchor 17 is WEST, fill 0 is NONE
			cp.add(lName, new GBCWrapper(0, 0, 1, 1, 0, 0, 17,
				0, new Insets(0, 0, 0, 0), 0, 0));
			cp.add(lNameStr, new GBCWrapper(1, 0, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 10, 0, 0), 0, 0));
			cp.add(lDatasetName, new GBCWrapper(0, 1, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 0, 0, 0), 0, 0));
			cp.add(lDatasetNameStr, new GBCWrapper(1, 1, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 10, 0, 0), 0, 0));
			cp.add(lDataDim, new GBCWrapper(0, 2, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 20, 0, 0), 0, 0));
			cp.add(lDataDimStr, new GBCWrapper(1, 2, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 10, 0, 0), 0, 0));
			cp.add(lSomDim, new GBCWrapper(0, 3, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 0, 0, 0), 0, 0));
			cp.add(lSomDimStr, new GBCWrapper(1, 3, 1, 1, 0, 0,
				17, 0, new Insets(
					0, 10, 0, 0), 0, 0));
		}
	}

	public static class CSomAlgTest extends TestCase
	{
		CDataset fDataset = null;

		String fTstDir;

		protected void setUp()
		{
			try
			{
				fTstDir = CGlobals.getProperty("gc.startup.tst_dir");
				if (fDataset == null)
				{
					String fn = fTstDir + File.separator + "Datasets" + File.separator
						+ "Leuk_ALL_AML_trn_5341.gct";
					CMJAUtil.debugPrintln("CSomAlgTest::setup, reading in tst dataset 1: "
						+ fn);
					fDataset = new CGctFile(fn);
					((CGctFile) fDataset).doRun();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				junit.framework.Assert.fail("CSomAlgTest::setup");
			}
		}

		protected void tearDown()
		{}

		public CSomAlgTest(String aName)
		{
			super(aName);
		}

		/**
		 * 
		 * This test test the basic functionality of the CSomAlg Class. It also tests
		 * for correct saving and restoring of the class.
		 * 
		 * constructs a CSomAlg object
		 * 
		 * runs it through thread
		 * 
		 * saves it
		 * 
		 * reads it again
		 * 
		 * saves it again
		 * 
		 * TODO: Need to change this to make sure that everything is
		 * similar to before, including saving.
		 */
		public void test1()
		{
			try
			{
				CSomParams p = CSomAlg.createParams(fDataset, 2, 1);
				p.fMaxIterations = 5;
				CSomAlg somAlg = new CSomAlg(p);
				somAlg.before();
				somAlg.doRun();
				somAlg.after();
				String outFn1 = fTstDir + File.separator + "som" + File.separator
					+ "tmp_som1.txt";
				ObjectOutputStream out1 = new ObjectOutputStream(new FileOutputStream(
					outFn1));
				out1.writeObject(somAlg);
				out1.close();
				// Attempt to read file back into another SOM
				ObjectInputStream oiStream = new ObjectInputStream(new FileInputStream(
					outFn1));
				CSomAlg somAlg1 = (CSomAlg) oiStream.readObject();
				oiStream.close();
				String outFn2 = fTstDir + File.separator + "som" + File.separator
					+ "tmp_som2.txt";
				ObjectOutputStream out2 = new ObjectOutputStream(new FileOutputStream(
					outFn2));
				out2.writeObject(somAlg1);
				out2.close();
				junit.framework.Assert.assertTrue(somAlg1.equals(somAlg));
			} catch (Exception e)
			{
				e.printStackTrace();
				junit.framework.Assert.fail("CSomAlgTest::test1");
			}
		}

		/**
		 * This is a stress test.
		 */
		public void test2()
		{
			try
			{
				// first read in an existing family of centroids
				String fn = fTstDir + File.separator + "som" + File.separator
					+ "leuk_all_aml_trn_5341.rnd";
				CRandInitFile randInitFile = new CRandInitFile(fn);
				randInitFile.doRun();
				CMatrix somCentroids = (CMatrix) randInitFile.getResult();
				// create som with 20 centroids
				CSomParams p = CSomAlg.createParams(fDataset, 5, 4);
				p.fMaxIterations = 50000;
				CSomAlg somAlg = new CSomAlg(p);
				// set som's centroids to existing centroids
				somAlg.setCentroids(somCentroids);
				somAlg.before();
				somAlg.doRun();
				somAlg.after();
				CMJAUtil.debugPrintln("CSomAlg::test2 quantization error: "
					+ somAlg.getQuantizationError());
			} catch (Exception e)
			{
				junit.framework.Assert.fail("CSomAlgTest::test2");
			}
		}
	}

	public static void test()
	{
		TestSuite testSuite = new TestSuite(testClass == null
			? (testClass = classForName("com.torranex.genecluster.CSomAlg$CSomAlgTest"))
			: testClass);
		TestRunner.run(testSuite);
	}

	static Class testClass;

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
