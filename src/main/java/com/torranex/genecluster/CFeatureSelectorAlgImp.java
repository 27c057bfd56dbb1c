package com.torranex.genecluster;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Base class for a collection of Feature Selectors. Not a full implementation of IFeatureSelectorAlg, 
defines behavior common to all feature selectors, like setting and getting the the subclass specific ranking/
balancing parameters.
 <P>
 In addition, the class provides a common interface way of running  ranking by pairs or complements.  This
 routine always calls a method that can be overriden with a true implementation, otherwise, it throws
 an exception.
 <P>
 * The default state for any of the settings will Complement ranking and two-sided ROC balance.
 */
public abstract class CFeatureSelectorAlgImp extends CRunnableAlgImp implements IFeatureSelectorAlg {

	static final long serialVersionUID = 4805052635236770925L;

	transient static Category fCat = Category.getInstance(CFeatureSelectorAlgImp.class);


	/**
	 * Rank methods: 0 for all pairs, 1 for complements.  If not specified, this value will be complements by default.
	 */
	int fRankMethod = 1;

	/*
	 * Balance methods: 0 two-sided, 1 magnitude, otherwise permutation.  If not specified, this value will be two-sided by default
	 */
	int fBalanceMethod = 0;


	/**
	 * Return a string for a given rank method
	 */
	public static String getRankString(int aRankMethod) {
		String result;
		// Any value other than 1, including invalid ones, is labelled as all pairs.
		if(aRankMethod == 1)
		result = "Complement";
		else
		result = "All Pairs";
		return result;
	}
	/**
	 * Return a string for a given balance method
	 */
	public static String getBalanceString(int aMethod) {
		String result;
		if(aMethod == 0)
			result = "TwoSided";
		else
		if(aMethod == 1)
		result = "Magnitude";
		else
		result = "Permutation";
		return result;
	}
	/**
	 * Return the method used by this algorithm for ranking: 0 for all pairs, 1 for complements
	 */
	public int getRankMethod() {
		return fRankMethod;
	}
	/**
	 * Return the method used to balance the distribution and compute the actual ROC
	 */
	public int getBalanceMethod() {
		return fBalanceMethod;
	}
	/**
	 * Set the ranking method (complements or all pairs)
	 */
	public void setRankMethod(int aRankMethod) {
		fRankMethod = aRankMethod;
	}
	/**
	 * Set the balance method for the given algorithm
	 */
	public void setBalanceMethod(int aBalanceMethod) {
		fBalanceMethod = aBalanceMethod;
	}

	/**
	 * This helper method is intended to be called from within child subclasses
	 * The fRankMethod property is expected to be in slot 0 and the fBalanceMethod property in slot 1.
	 */
	public void setRankParams(List aParams) {
		// Both slots must hold Integer values; anything else throws ClassCastException, and a list
		// shorter than 2 throws IndexOutOfBoundsException.
		fRankMethod = (Integer)aParams.get(0);
		fBalanceMethod = (Integer)aParams.get(1);
	}
	/**
     * The default implementation returns null.
     *
     * @param aNumFeatures the number of features to find, max.
     */
    public IFeatureSelectorAlg.CFeatureSet getFeatureSet(int aNumFeatures) {
		return null;
	}
	/**
	 * The maximum number of features that this algorithm can generate; the default implementation returns 0.
	 */
	public int getMaxFeatures() {
		return 0;
	}

	/**
	 * Convenience method that calls rankFeaturesByComplements(aRows, null);
	 */
	public void rankFeaturesByComplements(CGroup aRows)
			throws EThreadStopped {
			rankFeaturesByComplements(aRows, null);
	}
	/**
	 * Convenience method that calls rankFeaturesByPairs(aRows, null);
	 */
	public void rankFeaturesByPairs(CGroup aRows)
					throws EThreadStopped {
			rankFeaturesByPairs(aRows, null);
	}
	/**
	 * Convenience method that calls rankFeatures(aRows, null);
	 */
	public void rankFeatures(CGroup aRows)
			throws EThreadStopped {
			rankFeatures(aRows, null);
	}
	/**
	 * Rank the features using the complements method.
	 * <P>
	 * The default implementation just throws an exception
	 */
	public void rankFeaturesByComplements(CGroup aRows, IRunnableAlg aRA)
		throws EThreadStopped
	{
		throw new UnsupportedOperationException("rankFeaturesByComplements(CGroup, IRunnableAlg) must be overriden by a subclass");
	}
	/**
	 * Rank the features using the all pairs method.
	 * <P>
	 * The default implementation just throws an exception
	 */
	public void rankFeaturesByPairs(CGroup aRows, IRunnableAlg aRA)
		throws EThreadStopped
	{
		throw new UnsupportedOperationException("rankFeaturesByPairs(CGroup, IRunnableAlg) must be overriden by a subclass");
	}

	public void doRun() throws Exception {
	}
	/**
	 * Rank the features using the rank method; an unknown method only logs an error
	 */
	public void rankFeatures(CGroup aRows, IRunnableAlg aRA)
		throws EThreadStopped
	{
		// The calling thread is recorded so that the algorithm's run state refers to the thread
		// that is doing the ranking.
		Thread myThread = Thread.currentThread();
		setThread(myThread);
		// Start and end are always sent as a pair, even when the method is invalid and no ranking
		// happens, so listeners are never left waiting for the end.
		notifyListeners(0);  // start
		if(fRankMethod == 0) {
			rankFeaturesByPairs(aRows, aRA);
		}
		else
		if(fRankMethod == 1) {
			rankFeaturesByComplements(aRows, aRA);
		}
		else {
			// An invalid method is logged but not thrown, so callers see a normal end with nothing
			// ranked.
			fCat.error("CFeatureSelectorAlgImp::invalid feature ranking method specified");
		}
		notifyListeners(3);  // end
	}
	/**
	 * Provide the actual dataset to a subclass; the default implementation only logs an error
	 * @param aDataset the Single dataset to use for training
	 */
	public void setDataset(CDataset aDataset) {
		fCat.error("CFeatureSelectorAlgImp::setDataset not overridden");
	}

	/**
	 * Uses default serialization; the log category is static and transient, so it is not written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		System.out.println( "Serializing: " + getClass() );
		out.defaultWriteObject();
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		System.out.println( "Deserializing: " + getClass() );
		in.defaultReadObject();
	}
	/**
	 * The default implementation throws; subclasses override it
	 */
	public IFeatureSelectorAlg deepClone(CDataset aDataset, CClassAssignments aClassAssignments) {
		// Subclasses that are copied for each holdout have to override this.
		throw new UnsupportedOperationException(getClass() + " no deepClone(CDataset, CClassAssignments)");
	}

}
