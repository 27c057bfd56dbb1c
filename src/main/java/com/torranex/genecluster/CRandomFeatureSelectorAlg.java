/*
 * Feature selector that ignores ranking and class distinctions. It returns a random set of dataset
 * column indices, each weighted 1. Both ranking methods do nothing, so getFeatureSet can be called
 * without ranking first. The serialization hooks log a message and then use the default form.
 */
package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class CRandomFeatureSelectorAlg extends CFeatureSelectorAlgImp implements Serializable
{
  static final long serialVersionUID = 4168783217653426647L;

  CDataset fDataset;
  CClassAssignments fAssignments;
  int fMaxFeatures;
  int fNumClasses;

  CDataset getDataset()
  {
    return fDataset;
  }
    
  CClassAssignments getClassAssignments()
  {
    return fAssignments;
  }

  public int getMaxFeatures()
  {
    return fMaxFeatures;
  }
    
  CRandomFeatureSelectorAlg(CDataset d,CClassAssignments ca)
  {
    this(d,ca,0);
  }

  CRandomFeatureSelectorAlg(CDataset d,CClassAssignments ca,int aRankMethod)
  {
    this(d,ca,aRankMethod,0);
  }

  /**
   * Only the rank method, dataset and assignments are stored, and aClassEstimate is not kept.
   */
  CRandomFeatureSelectorAlg(CDataset d,CClassAssignments ca,int aRankMethod,int aClassEstimate)
  {
    fRankMethod = aRankMethod;
    fDataset = d;
    fAssignments = ca;
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    System.out.println("Serializing: " + getClass());
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    System.out.println("Deserializing: " + getClass());
    in.defaultReadObject();
  }

  public void rankFeaturesByComplements(CGroup aRows, IRunnableAlg aRA) {
  }

  public void rankFeaturesByPairs(CGroup aRows, IRunnableAlg aRA) {
  }

  public IFeatureSelectorAlg.CFeatureSet getFeatureSet(int aNumFeatures)
  {
    // The two -1 arguments stand for "no class pair", and the overload below ignores them anyway.
    return getFeatureSet(aNumFeatures,-1,-1);
  }

  /**
   * Indices come from CMath.randomSubset over the dataset's column count. Every weight is 1, so
   * all chosen features count equally.
   */
  public IFeatureSelectorAlg.CFeatureSet getFeatureSet(int aNumFeatures,int aClass1,int aClass2)
  {
    int maxFeatures = fDataset.getNumCols();
    int[] featureInds = CMath.randomSubset(aNumFeatures,maxFeatures);
    float[] featureWeights = new float[aNumFeatures];
    Arrays.fill(featureWeights,1);
    return new IFeatureSelectorAlg.CFeatureSet(featureInds,featureWeights);
  }
}
