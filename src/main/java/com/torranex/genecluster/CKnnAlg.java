package com.torranex.genecluster;

import java.io.Serializable;

/**
 * k-nearest-neighbour predictor: the feature selector picks the features on the training rows,
 * and the 5 training rows nearest in those features vote, the i-th nearest with weight 1/i.
 */
public class CKnnAlg extends CPredictorAlgImp implements Serializable {

	int fNumClasses;
	/**
	 * With fewer training rows than this, all of them vote.
	 */
	static final int kNumNeighbors = 5;
	CGroup fKnnRows; // training rows of the last build
	IFeatureSelectorAlg.CFeatureSet fFeatureSet;

	CKnnAlg(CDataset d, CClassAssignments ca) {
		fTrnDataset = d;
		fTrnAssignments = ca;
		fNumClasses = ca.getNumClasses();
		setType("KNN");
	}

	public void setNumClasses(int aNumClasses) {
		fNumClasses = aNumClasses;
	}

	/**
	 * The clone shares the training rows and feature set with this predictor.
	 */
	public IPredictorAlg shallowClone() {
		CKnnAlg newAlg = new CKnnAlg(fTrnDataset, fTrnAssignments);
		newAlg.assignFrom(this);
		newAlg.fNumClasses = fNumClasses;
		newAlg.fKnnRows = fKnnRows;
		newAlg.fFeatureSet = fFeatureSet;
		return newAlg;
	}

	public IFeatureSelectorAlg.CFeatureSet getFeatureSet() {
		return fFeatureSet;
	}

	/**
	 * Only the selected features and the training rows are stored; distances are computed in
	 * applyPredictor.
	 */
	public void buildPredictor(CGroup aRows, CGroup aCols, CDataset aux) throws EThreadStopped {
		fFsAlg.rankFeatures(aRows);
		fFeatureSet = fFsAlg.getFeatureSet(fNumFeatures);
		fKnnRows = aRows;
	}

	/**
	 * Euclidean distance over the selected features, skipping missing values. The confidence is
	 * the winning class's lead over the runner-up as a share of all votes.
	 */
	public CClusterData applyPredictor(float[] aDataVec, int[] aDataInds) {
		float[] x = new CFunctors.CMap().apply(aDataVec, aDataInds);
		int[] featureInds = fFeatureSet.getFeatureInds();
		int numRows = fKnnRows.getNumItems();
		int[] rowInds = new int[numRows];
		float[] dists = new float[numRows];
		int r = 0;
		CGroup.Iterator ii = fKnnRows.begin();
		while (ii.hasNext()) {
			rowInds[r] = ii.nextInd();
			float[] t = fTrnDataset.getRow(rowInds[r]);
			double sum = 0;
			for (int i = 0; i < featureInds.length; i++) {
				float diff = x[featureInds[i]] - t[featureInds[i]];
				// A missing value on either side makes diff NaN and the feature is skipped. A row
				// with every feature missing gets distance 0.
				if (!Float.isNaN(diff))
					sum += diff * diff;
			}
			dists[r++] = (float)Math.sqrt(sum);
		}
		int[] order = CVector.seq(numRows);
		// The sort is stable, so rows at equal distance keep training order.
		CArrays.indexSort(order, dists);

		double[] votes = new double[fNumClasses];
		double total = 0;
		// Weights are 1, 1/2, 1/3, 1/4, 1/5, so five voters give a total of about 2.283.
		for (int i = 0; i < kNumNeighbors && i < numRows; i++) {
			votes[fTrnAssignments.getClassID(rowInds[order[i]])] += 1.0 / (i + 1);
			total += 1.0 / (i + 1);
		}
		int[] classInds = CVector.seq(fNumClasses);
		CArrays.indexSort(classInds, votes);
		// Tied classes keep ascending order in the stable sort, so the highest class index among
		// them wins.
		int best = classInds[fNumClasses - 1];
		CClusterData result = new CClusterData();
		result.setClassID(best);
		// Needs at least two classes. Example: class A gets votes 1+1/3 and class B gets
		// 1/2+1/4+1/5. Then conf = (1.333-0.95)/2.283, about 0.17.
		result.setConf((float)((votes[best] - votes[classInds[fNumClasses - 2]]) / total));
		return result;
	}

	/**
	 * Build mode uses the rows given by setTrnRows, or all rows; apply mode calls every test row.
	 */
	public void doRun() throws Exception {
		if (fRunMode == kBuildMode) {
			buildPredictor(fTrainGroup != null ? fTrainGroup : new CGroup(fTrnDataset.getNumRows()), null, null);
		} else {
			CClusterData[] cd = applyPredictor(fTstDataset, new CGroup(fTstDataset.getNumRows()), fTstDataset.getColLabels());
			fApplyResults = new CClassAssignments(fNumClasses, 1, cd.length);
			fApplyResults.setClusterData(cd);
		}
	}
}
