package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * This class selects features manually according to user specifications
 */

public class CManualFeatureSelectorAlg extends CFeatureSelectorAlgImp implements Serializable {

	/**
	 * Keep this fixed so existing serialized instances still deserialize.
	 */
	static final long serialVersionUID = 8335454824233792077L;

	CDataset fDataset;
	IFeatureSelectorAlg.CFeatureSet fFeatureSet;
	
	CDataset getDataset() { return fDataset; }
    // features are not selected using this algorithm, but this information
    // may still be useful for documentation, etc.
    int fMaxFeatures;
    public int getMaxFeatures() { return fMaxFeatures; }
	
	public CManualFeatureSelectorAlg(CDataset d, IFeatureSelectorAlg.CFeatureSet fs) {
		fDataset = d;
		fFeatureSet = fs;
		new CGenome( fDataset );
	}

    /**
     * Both hooks only log the class and then use default field serialization.
     */
    private void writeObject(ObjectOutputStream out) throws IOException{
        System.out.println("Serializing: " + this.getClass() );
        out.defaultWriteObject(); }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
        System.out.println("Deserializing: " + this.getClass() );
        in.defaultReadObject();	}
	
	// ranking is not supported by this selector
	public void rankFeaturesByComplements(CGroup aRows, IRunnableAlg aRA) {}
	public void rankFeaturesByPairs(CGroup aRows, IRunnableAlg aRA) {}
	
	// IFeatureSelectorAlg methods
	public IFeatureSelectorAlg.CFeatureSet getFeatureSet(int aNumFeatures) {
		return getFeatureSet(aNumFeatures, -1, -1);
	}
	
	// IFeatureSelectorAlg methods
	public IFeatureSelectorAlg.CFeatureSet getFeatureSet(int aNumFeatures, int aClass1, int aClass2) {
		int[] featureInds = new int[aNumFeatures];
		System.arraycopy(fFeatureSet.getFeatureInds(),0,featureInds,0,aNumFeatures);
		float[] featureWeights = new float[aNumFeatures];
		Arrays.fill(featureWeights,1.0f);
		return new IFeatureSelectorAlg.CFeatureSet( featureInds, featureWeights );		
	}
}
