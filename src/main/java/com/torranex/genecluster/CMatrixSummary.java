/*
 * Computes summary statistics of one CMatrix. Over all rows it gives per-column means, sums of
 * squares and sample variances. Over a chosen row group it gives per-class column minima, maxima,
 * means, medians, complement medians, standard deviations and sums of squares. Whole-matrix
 * statistics are computed on first request and then kept. The per-class methods take class
 * assignments and a CGroup of row indices, walk that group, and index results [class][column].
 * Only the min/max pair is reused between calls, and only while the same assignment and group
 * objects are passed. After matrix event 0 the matrix reference is dropped, and the per-class
 * mean, median, complement-median, standard-deviation and sum-of-squares methods return null.
 */
package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Generate summary statistics of a matrix.
 */

public class CMatrixSummary implements IMatrixListener, Serializable {
  static final long serialVersionUID = -185003711125528090L;
  /**
   * Every statistic reads this matrix. matrixChanged sets it to null on event code 0; cached
   * vectors and min/max arrays stay as they were.
   */
  CMatrix fMatrix;
  /**
   * Lazily filled caches, where null means not yet computed. calculateRowMean fills fRowMean and
   * fRowSumOfSquares together.
   */
  CVector fRowMean;
  CVector fRowSumOfSquares;
  CVector fRowVariance;
  static boolean DEBUG = false;

  public CMatrixSummary(CDataset aDataset) {
    this(aDataset.getMatrix());
  }

  public CMatrixSummary(CMatrix aMatrix) {
    fMatrix = aMatrix;
  }

  /**
   * Default serialization, preceded by a line on standard output naming the class; readObject
   * below mirrors it.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
     System.out.println("Serializing: " + getClass());
     out.defaultWriteObject();
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
     System.out.println("Deserializing: " + getClass());
     in.defaultReadObject();
   }

  /**
   * Adds every row as a vector, so entry k is column k summed over all rows, then divides by the
   * row count. Rows {1,2},{3,4} give mean {2,3} and sum of squares {10,20}. It reads theData[0]
   * for the width, so the matrix needs at least one row.
   */
  void calculateRowMean() {
    float[][] theData = fMatrix.getData();
    CVector rowSum = new CVector(theData[0].length);
    CVector squareSum = new CVector(theData[0].length);
    CVector theDiff = new CVector(theData[0].length);
    // One vector object is reused, and setData loads each row into it in turn before it is added.
    CVector theVector = new CVector();
    for (int i = 0; i < theData.length; i++) {
      theVector.setData(theData[i]);
      rowSum.addVector(theVector);
      squareSum.addVectorSquare(theVector);
    }
    rowSum.divideBy(theData.length);
    fRowMean = rowSum;
    fRowSumOfSquares = squareSum;
  }

  /**
   * Computes on the first call. Later calls return the same vector even if the matrix data has
   * changed since.
   */
  public CVector getRowMean() {
    if (fRowMean == null) {
      calculateRowMean();
    }
    return fRowMean;
  }
  /**
   * Filled by the same pass as the mean, so calling either getter fills both.
   */
  public CVector getRowSumOfSquares() {
    if (fRowSumOfSquares == null) {
      calculateRowMean();
    }
    return fRowSumOfSquares;
  }
  /**
   * Per column, the sample variance over the rows: (sum x^2 - n*mean^2)/(n-1), with n the row
   * count. Rows {1,2},{3,4} give {2,2}.
   */
  public CVector getRowVariance() {
    if (fRowVariance == null) {
      calculateRowMean();
      fRowVariance = new CVector(fRowMean.getSize());
      int size = fMatrix.getNumRows();
      // A row count below 2 is raised to 2 so the divisor size-1 is never zero.
      if (size < 2) {
        size = 2;
      }
      // With n rows, ss/(n-1) - n/(n-1)*mean^2 equals (ss - n*mean^2)/(n-1), and scale holds
      // n/(n-1). Rows {2},{4},{6} give ss=56 and mean=4, so 56/2 - 1.5*16 = 4.
      float scale = (float) size / (size - 1);
      float[] ss = fRowSumOfSquares.getData();
      float[] m = fRowMean.getData();
      float[] v = fRowVariance.getData();
      for (int i = 0; i < v.length; i++) {
        v[i] = ss[i] / (size - 1) - scale * m[i] * m[i];
      }
    }
    return fRowVariance;
  }

  /**
   * Scans only the rows listed in aRows and sends each to its class's min and max arrays. A class
   * with no rows in the group keeps +infinity as min and -infinity as max. Class IDs must lie in
   * 0..numClasses-1. The arguments are recorded so the getters can reuse the result.
   */
  void calculateMinMax(CClassAssignments aClasses, CGroup aRows) {
    // Initialize the mins and maxes.
    int numClasses = aClasses.getNumClasses();
    int numRows = fMatrix.getNumRows();
    int numCols = fMatrix.getNumCols();
    float[][] theData = fMatrix.getData();

    float[][] colMins = new float[numClasses][numCols];
    float[][] colMaxs = new float[numClasses][numCols];

    for (int i = 0; i < numClasses; i++) {
      Arrays.fill(colMins[i],Float.POSITIVE_INFINITY);
      Arrays.fill(colMaxs[i],Float.NEGATIVE_INFINITY);
    }

    for (CGroup.Iterator it = aRows.begin(); it.hasNext();) {
      int i = it.nextInd();
      int c = aClasses.getClassID(i);
      float[] theRow = theData[i];
      float[] theMins = colMins[c];
      float[] theMaxs = colMaxs[c];
      for (int k = 0; k < numCols; k++) {
        if (theRow[k] < theMins[k]) {
          theMins[k] = theRow[k];
        }
        if (theRow[k] > theMaxs[k]) {
          theMaxs[k] = theRow[k];
        }
      }
    }
    fColMins = colMins;
    fColMaxs = colMaxs;
    fMinMaxClasses = aClasses;
    fMinMaxRows = aRows;
  }

  float[][] fColMins = null;
  float[][] fColMaxs = null;
  CClassAssignments fMinMaxClasses = null;
  CGroup fMinMaxRows = null;

  public float[][] getColMinsByClass(CClassAssignments aClasses, CGroup aRows) {
    // The cache check compares object identity, not contents. Objects changed in place count as
    // unchanged. Only calculateMinMax sets fMinMaxClasses and fMinMaxRows.
    if (fColMins == null || fMinMaxClasses != aClasses || fMinMaxRows != aRows) {
      calculateMinMax(aClasses, aRows);
    }
    return fColMins;
  }
  /**
   * Shares its cache with getColMinsByClass, since one calculateMinMax call fills both. Calling
   * this right after the min getter with the same objects does no new scan.
   */
  public float[][] getColMaxsByClass(CClassAssignments aClasses, CGroup aRows) {
    if (fColMaxs == null || fMinMaxClasses != aClasses || fMinMaxRows != aRows) {
      calculateMinMax(aClasses, aRows);
    }
    return fColMaxs;
  }

  /**
   * Arguments are column then class, the reverse of the array's [class][column] layout. It reads
   * the last cached arrays, so a by-class min/max getter must have run first or fColMins is null.
   */
  public float getColMin(int i, int c) {
    return fColMins[c][i];
  }
  public float getColMax(int i, int c) {
    return fColMaxs[c][i];
  }

  float[][] fColMeansByClass = null;
  CClassAssignments fColClasses = null;
  CGroup fColRows = null;

  /**
   * Assumes IDs are the same.
   */
  public float[][] getColMeansByClass(CClassAssignments aClasses,
                                      CGroup aRows) {
    // aClasses is read before the matrix check, so it must be non-null even when the method
    // returns null.
    int numClasses = aClasses.getNumClasses();
    if (fMatrix == null) {
      return null;
    }
    int numRows = fMatrix.getNumRows();
    int numCols = fMatrix.getNumCols();
    float[][] theData = fMatrix.getData();

    float[][] colMeans = new float[numClasses][numCols];
    // Recomputed on every call. Each group row is summed into its class's array, which is then
    // divided by that class's count within aRows. A class with no rows keeps all zeros. Class 0
    // rows {1,2},{3,5} give {2,3.5}.
    for (CGroup.Iterator ii = aRows.begin(); ii.hasNext();) {
      int i = ii.nextInd();
      int c = aClasses.getClassID(i);
      float[] theRow = theData[i];
      float[] theMeans = colMeans[c];
      for (int k = 0; k < numCols; k++) {
        theMeans[k] += theRow[k];
      }
    }
    int[] classCounts = aClasses.getClassCounts(aRows);
    for (int c = 0; c < numClasses; c++) {
      float norm = classCounts[c];
      if (norm > 0) {
        float[] theMeans = colMeans[c];
        for (int k = 0; k < numCols; k++) {
          theMeans[k] /= norm;
        }
      }
    }
    // Stores the result and its arguments in fields that the median and complement-median methods
    // also overwrite.
    fColMeansByClass = colMeans;
    fColClasses = aClasses;
    fColRows = aRows;
    return fColMeansByClass;
  }

  float[][] fColMediansByClass = null;

  /**
   * Assumes IDs are the same.
   */
  public float[][] getColMediansByClass(CClassAssignments aClasses,
                                        CGroup aRows) {
    CMJAUtil.debugPrintln("CMatrixSummary::getColMediansByClass", DEBUG);

    int numClasses = aClasses.getNumClasses();
    if (fMatrix == null) {
      return null;
    }
    int numRows = fMatrix.getNumRows();
    int numCols = fMatrix.getNumCols();
    float[][] theData = fMatrix.getData();

    // vals holds one buffer per class, sized for the case of every row in one class. counts is
    // reset for each column, so the buffers are refilled from slot 0 each time.
    float[][] colMeans = new float[numClasses][numCols];
    int[] counts = new int[numClasses];
    float[][] vals = new float[numClasses][numRows];
    for (int k = 0; k < numCols; k++) {
      Arrays.fill(counts, 0);
      for (CGroup.Iterator ii = aRows.begin(); ii.hasNext();) {
        int i = ii.nextInd();
        int c = aClasses.getClassID(i);
        vals[c][counts[c]] = theData[i][k];
        counts[c]++;
      }

      for (int c = 0; c < numClasses; c++) {
        // counts[c] is passed with the buffer because slots beyond it may still hold values from
        // an earlier column.
        colMeans[c][k] = CVector.getMedian(vals[c], counts[c]);
      }
    }

    fColMediansByClass = colMeans;
    fColClasses = aClasses;
    fColRows = aRows;
    return fColMediansByClass;
  }

  float[][] fColComplementMediansByClass = null;

  public float[][] getColComplementMediansByClass(CClassAssignments aClasses,
                                        CGroup aRows) {
    CMJAUtil.debugPrintln("CMatrixSummary::getColComplementMediansByClass", DEBUG);

    int numClasses = aClasses.getNumClasses();
    if (fMatrix == null) {
      return null;
    }
    int numRows = fMatrix.getNumRows();
    int numCols = fMatrix.getNumCols();
    float[][] theData = fMatrix.getData();

    float[][] otherColMeans = new float[numClasses][numCols];
    int[] otherCounts = new int[numClasses];
    float[][] otherVals = new float[numClasses][numRows * (numClasses - 1)];

    for (int k = 0; k < numCols; k++) {
      Arrays.fill(otherCounts, 0);
      for (CGroup.Iterator ii = aRows.begin(); ii.hasNext(); ) {
        int i = ii.nextInd();
        int c = aClasses.getClassID(i);
        // Each row's value goes into the buffer of every class other than its own, so buffer c
        // collects the rows outside class c. With three classes, a class 1 row feeds buffers 0 and
        // 2.
        for (int c1 = 0; c1 < numClasses; c1++) {
          if (c != c1) {
            otherVals[c1][otherCounts[c1]] = theData[i][k];
            otherCounts[c1]++;
          }
        }
      }
      for (int c = 0; c < numClasses; c++) {
        otherColMeans[c][k] = CVector.getMedian(otherVals[c], otherCounts[c]);
      }
    }
    fColComplementMediansByClass = otherColMeans;
    fColClasses = aClasses;
    fColRows = aRows;
    return fColComplementMediansByClass;
  }

  float[][] fColStdsByClass = null;

  public float[][] getColStdsByClass(CClassAssignments aClasses,
                                     CGroup aRows) {
    int numClasses = aClasses.getNumClasses();
    if (fMatrix == null) {
      return null;
    }
    int numRows = fMatrix.getNumRows();
    int numCols = fMatrix.getNumCols();
    float[][] theData = fMatrix.getData();
    // This call also overwrites fColMeansByClass, fColClasses and fColRows.
    float[][] colMeans = getColMeansByClass(aClasses, aRows);
    float[][] colVars = new float[numClasses][numCols];
    for (CGroup.Iterator ii = aRows.begin(); ii.hasNext(); ) {
      int i = ii.nextInd();
      int c = aClasses.getClassID(i);
      float[] theRow = theData[i];
      float[] theMeans = colMeans[c];
      float[] theVars = colVars[c];
      for (int k = 0; k < numCols; k++) {
        theVars[k] += theRow[k] * theRow[k];
      }
    }
    int[] classCounts = aClasses.getClassCounts(aRows);
    for (int c = 0; c < numClasses; c++) {
      float norm = classCounts[c] - 1;
      float[] theMeans = colMeans[c];
      if (norm < 1) {
        norm = 1;
      }
      float[] theVars = colVars[c];
      for (int k = 0; k < numCols; k++) {
        // Each entry becomes sqrt((sum x^2 - n*mean^2)/(n-1)), with the divisor at least 1. Values
        // 1 and 3 give sqrt((10-8)/1) ≈ 1.414. A single row gives 0, and so does an empty class,
        // whose mean and sum are both 0.
        theVars[k] = (float) Math.sqrt( (theVars[k] - classCounts[c] * theMeans[k] * theMeans[k]) / norm);
      }
    }
    fColStdsByClass = colVars;
    return fColStdsByClass;
  }

  float[][] fSumSquaresByClass = null;

  public float[][] getSumSquaresByClass(CClassAssignments aClasses,
                                        CGroup aRows) {
    int numClasses = aClasses.getNumClasses();
    if (fMatrix == null) {
      return null;
    }
    int numRows = fMatrix.getNumRows();
    int numCols = fMatrix.getNumCols();
    float[][] theData = fMatrix.getData();
    // Per class and column, this is the plain sum of x^2 over the group's rows with no mean
    // subtracted; class rows {1},{3} give 10.
    float[][] colSquares = new float[numClasses][numCols];
    for (CGroup.Iterator ii = aRows.begin(); ii.hasNext(); ) {
      int i = ii.nextInd();
      int c = aClasses.getClassID(i);
      float[] theRow = theData[i];
      float[] theSquares = colSquares[c];
      for (int k = 0; k < numCols; k++) {
        theSquares[k] += theRow[k] * theRow[k];
      }
    }
    fSumSquaresByClass = colSquares;
    return fSumSquaresByClass;
  }
  /**
   * Only event code 0 has an effect, dropping the matrix reference; other codes are ignored.
   */
  public void matrixChanged(CMatrixEvent aEvent) {
    switch (aEvent.getEvent()) {
      case 0:
        fMatrix = null;
        break;
    }
  }
}
