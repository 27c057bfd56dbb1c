/*
 * Wraps an int array as a code word. It computes a Hamming distance and a confidence-weighted
 * margin against another vector, treating -1 entries as don't-care.
 */
package com.torranex.genecluster;

import java.io.Serializable;

public class CCodeVector
    implements Serializable {
  int fDim; //vector length.
  int[] fData; //vector elements

  /*Constructor functions*/
  public CCodeVector(int aDim) {
    fDim = aDim;
    fData = new int[aDim];
  }

  /**
   * Stores aData itself without a copy; aDim is not checked against aData.length.
   */
  public CCodeVector(int aDim, int[] aData) {
    fDim = aDim;
    fData = aData;
  }

  public CCodeVector(int[] aData) {
    fDim = aData.length;
    fData = aData;

  }

  public int getDim() { //get dimension
    return fDim;
  }

  public int[] getData() {
    return fData;
  }

  public void setData(int[] aData) {
    fData = aData;
  }

  public void setData(int ind, int val) {
    fData[ind] = val;
  }

  /*Reset fields of the vector*/
  public void setData(int[] inds, int[] vals) {
    for (int i = 0; i <= inds.length - 1; i++) {
      fData[inds[i]] = vals[i];
    }
  }

  /*Hamming distance; entries of -1 are don't-care and never count*/
  public int HammingDist(CCodeVector v) {
    int[] vData = v.getData();
    // A dimension mismatch prints a message and returns 0, the same result as for identical
    // vectors.
    if (fDim != v.getDim()) {
      System.out.println("Dimensions should be the same.\n");
      return 0;
    }
    int dist = 0;
    for (int i = 0; i <= fDim - 1; i++) {
      if (fData[i] != vData[i] && fData[i] != -1 &&
          vData[i] != -1) {
        ++dist;
      }

    }

    return dist;
  }

  /**
   * Adds conf[i] where the entries agree and this entry is not -1, and subtracts it where they
   * differ and neither is -1. Positions with conf below threshold are skipped. Example: this
   * {1,0}, v {1,1}, conf {0.9,0.4}, threshold 0.5 gives 0.9.
   */
  public float Margin(CCodeVector v, float[] conf, float threshold) {
    int[] vData = v.getData();
    Assert.asssert(fDim == v.getDim());
    float margin = 0;
    for (int i = 0; i < fDim; ++i) {
      if (fData[i] == vData[i] && fData[i] != -1 &&
          conf[i] >= threshold)
        margin += conf[i];
      else if (fData[i] != vData[i] && fData[i] != -1 &&
               vData[i] != -1
               && conf[i] >= threshold) {
        margin -= conf[i];
      }
    }

    return margin;
  }

}
