package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public interface IFeatureSelectorAlg extends IRunnableAlg {

	/**
	 * These option sets reuse 0 and 1, so compare a value only with constants from its own set.
	 */
	public static final int kAllPairsMethod = 0;
	public static final int kComplementClass = 1;
	public static final int kTwoSided = 0;
	public static final int kMagnitude = 1;
	public static final int kSigPerm = 2;
	/**
	 * Negative, so it never clashes with a non-negative index.
	 */
	public static final int kComplementClassInd = -11;

	public int getMaxFeatures();

	/**
	 * Get the featureSet of the given classnum
	 */
	public CFeatureSet getFeatureSet(int classnum);

	/**
	 * Set the rank parameters
	 */
	public void setRankParams(List params);

	/**
	 * Ranks the features of each class against its complement.
	 */
	public void rankFeaturesByComplements(CGroup clusterGroup, IRunnableAlg clientAlg) throws EThreadStopped;

	public void rankFeaturesByPairs(CGroup clusterGroup, IRunnableAlg clientAlg) throws EThreadStopped;

	public void rankFeatures(CGroup clusterGroup, IRunnableAlg clientAlg) throws EThreadStopped;

	/**
	 * Ranks the features of each class against its complement.
	 */
	public void rankFeaturesByComplements(CGroup clusterGroup) throws EThreadStopped;

	public void rankFeaturesByPairs(CGroup clusterGroup) throws EThreadStopped;

	public void rankFeatures(CGroup clusterGroup) throws EThreadStopped;

	/**
	 * Sets the dataset used by this
	 */
	public void setDataset(CDataset ds);

	/**
	 * Perform a deep clone of the feature selector
	 */
	public IFeatureSelectorAlg deepClone(CDataset ds, CClassAssignments ca);

	/**
	 * fInds and fWeights are parallel arrays, one weight per feature index.
	 */
	public class CFeatureSet implements Serializable {
		
		/**
		 * A fixed id keeps serialized sets readable while the fields stay the same.
		 */
		static final long	serialVersionUID =	-2300088041692758522L;
		
		CGroup fGroup;
		int[] fInds;   // the feature indices
		float[] fWeights; // the weight of each feature

		public CFeatureSet(int[] aInds, float[] aWeights) {
			// The arrays are kept as passed, and the getters return them, so caller changes show
			// here.
			fInds = aInds;
			fWeights = aWeights;
			fGroup = new CGroup(fInds);
		} // CFeatureSet

		/**
		 * Default serialization plus a log line; readObject mirrors it.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			System.out.println("Serializing: " + getClass());
			out.defaultWriteObject();
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			System.out.println("Deserializing: " + getClass());
			in.defaultReadObject();
		}

		public CGroup getFeatureGroup() {
			return fGroup;
		}

		public int[] getFeatureInds() {
			return fInds;
		}
		
		/**
		 * get the weight for each feature index
		 */
		public float[] getFeatureWeights() {
			return fWeights;
		}

		/**
		 * Get the number of features in this group
		 */
		public int getNumFeatures() {
			// Counts indices, so fWeights should have the same length.
			return fInds.length;
		}
		
	}
}
