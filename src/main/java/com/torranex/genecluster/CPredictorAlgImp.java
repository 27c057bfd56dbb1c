package com.torranex.genecluster;

import java.io.Serializable;

import javax.swing.table.AbstractTableModel;

/**
 * Base class of all predictors: holds the training and test data, the feature selector and the
 * run mode, and gives the IPredictorAlg defaults that the subclasses do not override.
 */
public abstract class CPredictorAlgImp extends CRunnableAlgImp implements IPredictorAlg, Serializable {

	CDataset fTrnDataset;
	CClassAssignments fTrnAssignments;
	CDataset fTstDataset;
	CClassAssignments fTstAssignments;
	CClassAssignments fApplyResults;
	IFeatureSelectorAlg fFsAlg;
	int fNumFeatures;
	/**
	 * A new predictor builds until told otherwise.
	 */
	int fRunMode = kBuildMode;
	int fInd;
	String fType;
	CGroup fTrainGroup;

	public void setType(String aType) {
		fType = aType;
	}

	public String getType() {
		return fType;
	}

	/**
	 * Copies the base state into a shallow clone; the feature selector is shared, and the training
	 * dataset and assignments are left to the clone's constructor.
	 */
	void assignFrom(CPredictorAlgImp aSrc) {
		setName(aSrc.getName());
		fType = aSrc.fType;
		fInd = aSrc.fInd;
		fNumFeatures = aSrc.fNumFeatures;
		fFsAlg = aSrc.fFsAlg;
		fRunMode = aSrc.fRunMode;
		fTstDataset = aSrc.fTstDataset;
		fTstAssignments = aSrc.fTstAssignments;
		fTrainGroup = aSrc.fTrainGroup;
	}

	/**
	 * Maps each training column to its index in aLabels, or -1 when the label is absent.
	 */
	int[] createMap(String[] aLabels) {
		return new CGenome(fTrnDataset).createIndArr(aLabels);
	}

	/**
	 * Prints the sorted weights after an index-sort check failed at element i.
	 */
	static void dumpArrays(int i, int counter, float[] aWeights, int[] aInds) {
		System.out.println("dumpArrays: element " + i + " call " + counter);
		// Each line holds the position, the sorted index and the weight at that index.
		for (int j = 0; j < aInds.length; j++)
			System.out.println(j + "\t" + aInds[j] + "\t" + aWeights[aInds[j]]);
	}

	/**
	 * A predictor that only clones onto given data (ECC) is cloned onto its own training data.
	 */
	public IPredictorAlg shallowClone() {
		return shallowClone(fTrnDataset, fTrnAssignments);
	}

	public IPredictorAlg shallowClone(CDataset ds, CClassAssignments ca) {
		// Each subclass must override at least one of the two shallowClone methods, as the base
		// versions call each other.
		CPredictorAlgImp p = (CPredictorAlgImp)shallowClone();
		p.fTrnDataset = ds;
		p.fTrnAssignments = ca;
		if (fFsAlg != null)
			p.fFsAlg = fFsAlg.deepClone(ds, ca);
		return p;
	}

	public void buildPredictor(CGroup trnGroup, CGroup tstGroup, CDataset aDataset) throws EThreadStopped {
		throw new UnsupportedOperationException(getClass() + " buildPredictor(CGroup, CGroup, CDataset) not implemented");
	}

	public void setTrnRows(CGroup aGroup) {
		fTrainGroup = aGroup;
	}

	/** No predictor limits the rows it applies to. */
	public void setTstRows(CGroup aGroup) {
	}

	public CClusterData applyPredictor(float[] sample, String[] names) throws EThreadStopped {
		return applyPredictor(sample, createMap(names));
	}

	public CClusterData applyPredictor(float[] sample, int[] irow) throws EThreadStopped {
		throw new UnsupportedOperationException(getClass() + " applyPredictor(float[] aDataVec, int[] aDataInds) not implemented");
	}

	/**
	 * Predicts one row of d; aux is a transformed copy of d where a subclass uses one.
	 */
	public CClusterData applyPredictor(CDataset d, int aRowInd, CDataset aux) throws EThreadStopped {
		// Column labels are mapped onto training columns, so d may order or omit columns
		// differently from the training data.
		return applyPredictor(d.getRow(aRowInd), createMap(d.getColLabels()));
	}

	/**
	 * Predicts the rows of aGroup in group order; each result carries its row index as data ID.
	 */
	public CClusterData[] applyPredictor(CDataset aDataset, CGroup aGroup, String[] aLabels) throws EThreadStopped {
		// Results are packed in iteration order, whatever the row indices. For a group {3, 7},
		// result[0] comes from row 3 with data ID 3, and result[1] from row 7.
		CClusterData[] result = new CClusterData[aGroup.getNumItems()];
		int curInd = 0;
		CGroup.Iterator ii = aGroup.begin();
		while (ii.hasNext()) {
			int i = ii.nextInd();
			// The base class has no transformed copy, so aux is null.
			result[curInd] = applyPredictor(aDataset, i, null);
			result[curInd].setDataID(i);
			curInd++;
		}
		return result;
	}

	public CDataset getDataset() {
		return fTrnDataset;
	}

	public CClassAssignments getAssignments() {
		return fTrnAssignments;
	}

	public CDataset getTestDataset() {
		return fTstDataset;
	}

	public CClassAssignments getTestAssignments() {
		return fTstAssignments;
	}

	public CClassAssignments getApplyResults() {
		return fApplyResults;
	}

	public int getInd() {
		return fInd;
	}

	public IFeatureSelectorAlg.CFeatureSet getFeatureSet() {
		// Needs a feature selector; the set holds fNumFeatures features.
		return fFsAlg.getFeatureSet(fNumFeatures);
	}

	public IFeatureSelectorAlg getFeatureSelectorAlg() {
		return fFsAlg;
	}

	public int getNumFeatures() {
		return fNumFeatures;
	}

	public int[] getFeatureInds() {
		return getFeatureSet().getFeatureInds();
	}

	public void setFeatureSelectorAlg(IFeatureSelectorAlg alg) {
		fFsAlg = alg;
	}

	public void setNumFeatures(int num) {
		fNumFeatures = num;
	}

	public void setRunMode(int mode) {
		fRunMode = mode;
	}

	public void setTestDataset(CDataset aDataset) {
		fTstDataset = aDataset;
	}

	public void setTestAssignments(CClassAssignments aTestAssignments) {
		fTstAssignments = aTestAssignments;
	}

	public AbstractTableModel createTableModel(CPredictionResults pr, float aThreshold) {
		return new PredictionTableModel(pr, aThreshold);
	}

	/**
	 * One row per prediction: datapoint, predicted class, confidence, and with known classes the
	 * true class and an error mark. A confidence below the threshold is a no-call, " NC ".
	 */
	static class PredictionTableModel extends AbstractTableModel {
		static final String[] kColNames = { "Datapoint", "Predicted Class", "Confidence", "True Class", "Error?" };

		CClassAssignments fPred;
		CClassAssignments fTrue;
		CDataset fDataset;
		float fThreshold;

		PredictionTableModel(CPredictionResults pr, float aThreshold) {
			fPred = pr.getPredicted();
			fTrue = pr.getTrue();
			fDataset = pr.getDataset();
			fThreshold = aThreshold;
		}

		public String getColumnName(int aCol) {
			return kColNames[aCol];
		}

		public int getColumnCount() {
			// The true class and error columns exist only with known classes, so getValueAt never
			// reaches cases 3 and 4 without fTrue.
			return fTrue == null ? 3 : 5;
		}

		public int getRowCount() {
			return fPred.getNumData();
		}

		public Object getValueAt(int aRow, int aCol) {
			// The data ID is the dataset row; rows never predicted keep -1 and stand for themselves.
			int id = fPred.getDataID(aRow);
			if (id < 0)
				id = aRow;
			// The compare is strict, so a confidence equal to the threshold is still called. At
			// the default threshold of 0, only negative confidences become no-calls.
			boolean noCall = fPred.getConf(aRow) < fThreshold;
			switch (aCol) {
			case 0:
				// Without a dataset the label is made from the row index, e.g. data_12.
				return fDataset == null ? "data_" + id : fDataset.getRowLabel(id);
			case 1:
				return noCall ? (Object)" NC " : Integer.valueOf(fPred.getClassID(aRow));
			case 2:
				return Float.valueOf(fPred.getConf(aRow));
			case 3:
				// True classes are looked up by dataset row (id), and predictions by table row.
				return Integer.valueOf(fTrue.getClassID(id));
			default:
				if (noCall)
					return " NC ";
				// A no-call is marked neither right nor wrong; " * " marks a wrong call.
				return fPred.getClassID(aRow) != fTrue.getClassID(id) ? " * " : "   ";
			}
		}
	}
}
