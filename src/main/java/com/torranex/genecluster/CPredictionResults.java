package com.torranex.genecluster;

import java.io.Serializable;

import javax.swing.table.AbstractTableModel;

/**
 * The calls a predictor made on a dataset, with the true classes when they are known; as a table
 * it shows the predictor's createTableModel at the current no-call threshold.
 */
public class CPredictionResults extends AbstractTableModel implements Serializable {

	IPredictorAlg fAlg;
	CClassAssignments fPredicted;
	CClassAssignments fTrue;
	CDataset fDataset;
	String fName;
	float fThreshold = 0;

	/**
	 * Rebuilt on demand, so it is not serialized.
	 */
	transient AbstractTableModel fTableModel;

	/**
	 * fTrue may be null when the true classes are unknown; the dataset and name are set
	 * separately.
	 */
	public CPredictionResults(IPredictorAlg aAlg, CClassAssignments aPredicted, CClassAssignments aTrue) {
		fAlg = aAlg;
		fPredicted = aPredicted;
		fTrue = aTrue;
	}

	public void setName(String aName) {
		fName = aName;
	}

	public String getName() {
		return fName;
	}

	public String toString() {
		return fName;
	}

	public void setDataset(CDataset aDataset) {
		fDataset = aDataset;
	}

	public CDataset getDataset() {
		return fDataset;
	}

	public CClassAssignments getPredicted() {
		return fPredicted;
	}

	public CClassAssignments getTrue() {
		return fTrue;
	}

	public IPredictorAlg getPredictorAlg() {
		return fAlg;
	}

	public int getNumClasses() {
		// True classes take precedence; the predicted assignments give the count only when no true
		// classes are known.
		return fTrue != null ? fTrue.getNumClasses() : fPredicted.getNumClasses();
	}

	public CClassAssignments.CPerformanceSummary getPerformanceSummary() {
		return getPerformanceSummary(fThreshold);
	}

	/**
	 * Calls with a confidence below aThreshold count as no-calls; null without true classes.
	 */
	public CClassAssignments.CPerformanceSummary getPerformanceSummary(float aThreshold) {
		if (fTrue == null)
			return null;
		return fTrue.computePerformance(fPredicted, aThreshold);
	}

	public void setThreshold(float aThreshold) {
		fThreshold = aThreshold;
		// Dropping the cached model makes the next table call rebuild it at the new threshold;
		// without this the table would keep showing the old no-calls.
		fTableModel = null;
	}

	AbstractTableModel getTableModel() {
		// Built lazily, which also covers a deserialized object, whose transient model is null.
		if (fTableModel == null)
			fTableModel = fAlg.createTableModel(this, fThreshold);
		return fTableModel;
	}

	public int getRowCount() {
		return getTableModel().getRowCount();
	}

	public int getColumnCount() {
		return getTableModel().getColumnCount();
	}

	public String getColumnName(int aCol) {
		return getTableModel().getColumnName(aCol);
	}

	public Object getValueAt(int aRow, int aCol) {
		return getTableModel().getValueAt(aRow, aCol);
	}
}
