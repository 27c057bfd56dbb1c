package com.torranex.genecluster;

import javax.swing.table.AbstractTableModel;

public interface IPredictorAlg extends IRunnableAlg {

	/**
	 * Values for setRunMode: building the predictor or applying it.
	 */
	public static final int kBuildMode = 0;
	public static final int kApplyMode = 1;

	/**
	 *  Build a clone of the predictor but has no training or test data and only
	 *  the feature selection results of this predictor.
	 */
	public IPredictorAlg shallowClone();
	
	/**
	 * Like shallowClone, but bound to the given dataset and assignments.
	 */
	public IPredictorAlg shallowClone(CDataset ds, CClassAssignments ca);
	
	
	/**
	 * Build predictor from the training and test groups of the dataset.
	 * @throws EThreadStopped
	 */
	public void buildPredictor(CGroup trnGroup, CGroup tstGroup, CDataset aDataset) throws EThreadStopped;
	
	/**
	 * Rows used for training; setTstRows with null reuses these.
	 */
	public void setTrnRows(CGroup aGroup);
	
	/**
	 * If null the same rows used for training will be applied
	 */
	public void setTstRows(CGroup aGroup);
	
	/**
	 * Apply this predicter to the samples in the data column
	 */
	public CClusterData applyPredictor(float[] sample, String[] names) throws EThreadStopped;
	/**
	 * Same as the names overload, but features are picked by row index.
	 */
	public CClusterData applyPredictor(float[] sample, int[] irow) throws EThreadStopped;
	
	/**
	 * Apply this predicter to the samples given by the group in aDataset
	 */
	public CClusterData[] applyPredictor(CDataset aDataset, CGroup aGroup, String[] aClassLabels) throws EThreadStopped;
	
	/**
	 * Training data and assignments; test data is reached through separate getters.
	 */
	public CDataset getDataset();

	public CClassAssignments getAssignments();
	
	/**
	 * The test dataset used by this predictor when running
	 */
	public CDataset getTestDataset();
	
	/**
	 * The assignments for the test dataset
	 */
	public CClassAssignments getTestAssignments();
	
	/**
	 * The results od applying this classifier
	 */
	public CClassAssignments getApplyResults();
	
	public String getName();

	public String getType();

	public int getInd();

	/**
	 * The feature set included in this classifier
	 */
	public IFeatureSelectorAlg.CFeatureSet getFeatureSet();
	
	/**
	 * The feature selector included in this classifier
	 */
	public IFeatureSelectorAlg getFeatureSelectorAlg();
	
	/**
	 * Both describe the feature set used by this predictor.
	 */
	public int getNumFeatures();
	
	public int[] getFeatureInds();
	
	public void setFeatureSelectorAlg(IFeatureSelectorAlg alg);
	
	public void setNumFeatures(int num);
	
	/**
	 * Set whether this predictor is being built or applied to data
	 */
	public void setRunMode(int mode);
	
	/**
     * Sets the test dataset used by this for prediction
     */
    public void setTestDataset(CDataset aDataset);
	
	/**
	 * Set the test assignments for the test dataset
	 */
	public void setTestAssignments(CClassAssignments aTestAssignments);
	
	/**
	 * Builds a table model over the given prediction results using minMaxDevs.
	 */
	public AbstractTableModel createTableModel(CPredictionResults fPredictionResults, float minMaxDevs);
	
	public void doRun() throws Exception;
	
}
