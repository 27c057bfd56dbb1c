/*
 * Repeats a SOM clustering run and keeps per-run statistics: variance explained, the
 * within-cluster scatter of each centroid, and the distance of each row. The three setters record
 * in a bitmask which array dimension changed. checkStorage then reallocates only the arrays whose
 * size changed and zeroes the rest. doRun must call checkStorage before any algEnd, because algEnd
 * writes row fCurRun of those arrays and then advances it. dumpStats prints the mean and variance
 * of the collected variance-explained values.
 */
package com.torranex.genecluster;

import java.io.Serializable;
import java.util.Arrays;

public class CRandomClusteringAlg implements IAlgListener,Serializable
{
  int fCurRun;
  float[] fVarExp; 
  float[][] fWithinScatter;
  float[][] fDistances;
  CDataset fDataset;
  CSomAlg fClusteringAlg;
  /**
   * This bitmask holds flags for the perms, rows and centroids dimensions that changed since the
   * last checkStorage.
   */
  int fStorageChanged = 0;
  int fNumPerms;
  int fNumCentroids;
  int fNumRows;
  
  CRandomClusteringAlg()
  {
    this(null,null,0);
  }

  CRandomClusteringAlg(CDataset d)
  {
    this(d,null,0);
  }

  CRandomClusteringAlg(CDataset d,CSomAlg a)
  {
    this(d,a,0);
  }
  
  CRandomClusteringAlg(CDataset d,CSomAlg a,int i)
  {
    setDataset(d);
    setAlg(a);
    setNumPermutations(i);
  }

  public void setDataset(CDataset d)
  {
    fDataset = d;
    if (d == null) return;
    
    if (d.getNumRows() != fNumRows)
    {
      fNumRows = d.getNumRows();
      // The mask test keeps a flag from being added twice. Adding 2 twice would give 4 and falsely
      // set the centroids bit.
      if ((fStorageChanged & kNumRowsChangedMask) == 0)
        fStorageChanged += kNumRowsChangedMask;
    }
  }

  public void setAlg(CSomAlg a)
  {
    fClusteringAlg = a;
    if (a == null) return;
    
    if (a.getNumCentroids() != fNumCentroids)
    {
      fNumCentroids = a.getNumCentroids();
      if ((fStorageChanged & kNumCentroidsChangedMask)== 0)
        fStorageChanged += kNumCentroidsChangedMask;
    }
  }

  public void setNumPermutations(int i)
  {
    if (i != fNumPerms)
    {
      fNumPerms = i;
      if ((fStorageChanged & kNumPermsChangedMask)== 0)
        fStorageChanged += kNumPermsChangedMask;
    }
  }

  static int kNumPermsChangedMask   = 1;
  static int kNumRowsChangedMask    = 2;
  static int kNumCentroidsChangedMask = 4;

  void checkStorage()
  {
    // A perms change reallocates all three arrays, because the number of runs is their first
    // dimension.
    if ((fStorageChanged & kNumPermsChangedMask) > 0)
    {
      fVarExp = new float[fNumPerms];
      fWithinScatter = new float[fNumPerms][fNumCentroids];
      fDistances = new float[fNumPerms][fNumRows];
    }
    else {
      Arrays.fill(fVarExp,0);
      if ((fStorageChanged & kNumRowsChangedMask) > 0)
        fDistances = new float[fNumPerms][fNumRows];
      else {
        for (int i = 0;i < fNumPerms;i++)
          Arrays.fill(fDistances[i],0);
      }
      if ((fStorageChanged & kNumCentroidsChangedMask) > 0)
        fWithinScatter = new float[fNumPerms][fNumCentroids];
      else {
        for (int i = 0;i < fNumPerms;i++)
          Arrays.fill(fWithinScatter[i],0);
      }
    }
    // Clearing the bits means the next run reallocates only for new changes.
    fStorageChanged = 0;
  }

  void initStorage()
  {
    
  }

  public void doRun() throws Exception
  {
    // 1. initializations
    
    checkStorage();
    // fCurRun is the row that the next algEnd call fills.
    fCurRun = 0;

    // 2. Run clustering fNumPerms times

    for (int i = 0;i < fNumPerms;i++)
    {
      Assert.asssert(false);  // Randomization Not implemented yet
      fClusteringAlg.before();
      fClusteringAlg.doRun();
      fClusteringAlg.after();
      algEnd(new CListenerParams(fClusteringAlg,null));
    }
  }

  // IAlgListener Interface
  public void algBegin(CListenerParams aAlg)
  {
  }
  
  public void algIterated(CListenerParams aAlg)
  {
  }

  public void algAborted(CListenerParams aParams)
  {
  }

  public void algEnd(CListenerParams aParams)
  {
    CSomAlg p = (CSomAlg)(aParams.getObject());
    fVarExp[fCurRun] = p.getVarianceExplained();
    for (int k = 0;k < fNumCentroids;k++)
      fWithinScatter[fCurRun][k] = p.getWithinScatter(k);
    for (int i = 0;i < fNumRows;i++)
      fDistances[fCurRun][i] = p.getDistance(i);

    fCurRun++;
  }

  public void stateChanged(CListenerParams aAlg)
  {
  }

  public void dumpStats()
  {
    // Sorting in place breaks the link between fVarExp entries and the matching rows of
    // fWithinScatter and fDistances, but the mean and variance do not depend on order.
    Arrays.sort(fVarExp);
    float errMean = CVector.getMean(fVarExp);
    float errVar = CVector.getVar(fVarExp,errMean);
    System.out.println("CRandomClustering AveError: " + errMean + " Var: " + errVar);
  }
}
