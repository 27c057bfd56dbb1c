package com.torranex.genecluster;

import java.io.Serializable;

import org.apache.log4j.Category;

/**
 *  <code>CFeatureLoopAlg</code> is designed to loop through a range of features and run an algorithm on each sub-set of variables.
 *
 *  The code below does not depend in any way on the operation of the sub algorithm, treating whatever algorithm is there as a black box.
 */
public class CFeatureLoopAlg extends CRunnableAlgImp implements IAlgListener, Serializable {

	static Category fCat = Category.getInstance(CFeatureLoopAlg.class);

	/**
	* A CGroup that specifies the number of features and steps for each iteration.
	*/
	CGroup fSchedule = null;

	/**
	* This is the minimum number of features
	*/
	int fMinFeatures = 1;
	/**
	* The maximum of the range of features to run
	*/
	int fMaxFeatures = 9;

	/**
	* The number of columns in the input set
	*/
	int fNumCols = 0;
	/**
	* Tracks the number of features passed to the algorithm
	*/
	int fCurNumFeatures;
	/**
	* The algorithm that is run once for each number of features in the schedule.
	*/
	ILoopableFeaturesAlg fAlg;

	/**
	* Whether the prediction results of each run are added to the object manager
	*/
	boolean fAddPredictors = true;
	/**
	* Flag for saving other resultant objects; currently it has no effect
	*/
	boolean fAddObjects = false;
	/**
	* The class assignments for the input data, used to create the prediction results of each run
	*/
	CClassAssignments fClassAssignments;
	/**
	* The confidence passed on when creating prediction results from a cross validation run.
	*/
	float fConf;


	/**
	* Prediction results with the lowest real error rate seen so far,
	* updated each time a new result is added
	*/
	CPredictionResults fOptResults = null;

	/**
	* The number of cross validation runs seen
	*/
	static int fNumXvals = 0;

	/**
	 * The column count is stored before anything else because range strings passed to
	 * setNumFeatures are bounded by it.
	 */
	CFeatureLoopAlg(int aNumCols, CClassAssignments ca) {
		fNumCols = aNumCols;
		setAssignments(ca);
		setGeneralLabel("Batch Feature Selection");
	}

	/**
	* Returns the minimum number of features
	*/
	public int getMinFeatures() {
		return fMinFeatures;
	}

	/**
	* Returns the maximum number of features from the schedule, if available, default value is 9.
	*/
	public int getMaxFeatures() {
		return fMaxFeatures;
	}
	/**
	* Sets the confidence factor for this feature by feature run, used only
	* if the sub algorithm is a cross validation run.
	*/
	public void setConfidence(float aConf) {
		fConf = aConf;
	}

	/**
	* Sets the algorithm to loop over and listens to it.
	*/
	public void setAlg(ILoopableFeaturesAlg aAlg) {
		// Passing null throws here, because the listener is added straight away.
		fAlg = aAlg;
		fAlg.addAlgListener(this);
	}

	/**
	* Returns the algorithm that is looped over
	*/
	public ILoopableFeaturesAlg getAlg() {
		return fAlg;
	}

	/**
	* Returns the current number of features this feature loop is selecting
	*/
	public int getCurNumFeatures() {
		return fCurNumFeatures;
	}

	/**
	* Sets the class assignments used to create the prediction results of every sub run.
	*/
	public void setAssignments(CClassAssignments ca) {
		fClassAssignments = ca;
	}

	/**
	* Return the schedule of feature counts.
	*/
	public CGroup getFeatureSet() {
		return fSchedule;
	}

	/**
	* Set a single number of features for the run.  This call simply converts the param to a string
	* and passes it to setNumFeatures(String).
	*/
	public void setNumFeatures(int aNumFeatures) {
		setNumFeatures(Integer.toString(aNumFeatures));
	}

	/**
	* Another way to set feature schedule when the features are already expanded into a CGroup.  This method sets the schedule for the loop to follow.
	*/
	public void setNumFeatures(CGroup aSchedule) {
		// The min and max are read from the group itself, so they follow whatever order or gaps
		// the schedule has.
		fSchedule = aSchedule;
		fMinFeatures = fSchedule.getMin();
		fMaxFeatures = fSchedule.getMax();
	}

	/**
	* Sets the schedule from a range string, bounded by the number of columns.
	*/
	public void setNumFeatures(String aRange) {
		CMJAUtil.debugPrintln("CFeatureLoopAlg::setNumFeatures, string " + aRange);
		// The range is bounded by the column count, so fNumCols must be set before this is called.
		fSchedule = CMJAUtil.rangeToGroup(aRange, fNumCols);
		fMinFeatures = fSchedule.getMin();
		fMaxFeatures = fSchedule.getMax();
		CMJAUtil.debugPrintln("CFeatureLoopAlg::setNumFeatures, Min Features: " + fMinFeatures + " Max Features: " + fMaxFeatures);
	}

	void checkStorage() {
	}
	/**
	 * Runs the sub algorithm once per entry of the schedule, in schedule order; the schedule must
	 * have been set first or this throws on a null schedule.
	 */
	public void doRun() throws Exception {
		CObjectManager	om = CGlobals.getObjectManager();

		fCurIteration = 0;
		// Progress is measured in schedule entries, so a schedule of 5 counts gives 0.2, 0.4 and
		// so on up to 1.0 after the last run.
		fMaxIterations = fSchedule.getNumItems();
		checkStorage();
		// Listening again here covers a sub algorithm whose listeners were reset since setAlg;
		// algEnd is how the results of each run are collected.
		fAlg.addAlgListener(this);  // always listen in
		CGroup.Iterator ii = fSchedule.begin();
		while (ii.hasNext()) {
			int numFeatures = ii.nextInd();
			fCurNumFeatures = numFeatures;
			// The count must reach the sub algorithm before before() and doRun(), since each run
			// works on that many features.
			fAlg.setNumFeatures(numFeatures);

			fAlg.before();
			fAlg.doRun();                       // whatever algorithm we're using
			fAlg.after();
			if (fAddObjects) {
			}

			fCurIteration++;
			// With 4 entries and 3 finished, this is 3 / 4 = 0.75; an empty schedule never enters
			// the loop, so the zero divisor is never reached.
			fFinePercent = (double)fCurIteration / (double)fMaxIterations;
			notifyListeners(1);  // progress update
			// Checked between runs, so a stop request takes effect only after the current sub run
			// has ended.
			CThreads.checkRunState();
			Thread.yield();

		}
	}

	public void stateChanged(CListenerParams aAlg) {
	}
	public void algBegin(CListenerParams aAlg) {
	}
	/**
	 * Progress events from the sub algorithm are folded into the overall fraction rather than
	 * passed on raw.
	 */
	public void algIterated(CListenerParams aParams) {
		// pass along the progress of the sub algorithm
		Object theAlg = aParams.getObject();
		if (theAlg instanceof IRunnableAlg) {
			IRunnableAlg pAlg = (IRunnableAlg)theAlg;
			double percent = pAlg.getPercentComplete();
			// Completed runs plus the part of the current one, over all runs: with 4 entries, 1
			// done and the current one half done, (1 + 0.5) / 4 = 0.375.
			fFinePercent = (fCurIteration + percent) / fMaxIterations;
		}
		notifyListeners(1);  // progress update
	}
	public void algAborted(CListenerParams aParams) {
	}

	/**
	* After each cross validation run, create its prediction results, optionally add them to the object manager,
	* and keep them if they have the lowest real error rate so far.
	*/
	public void algEnd(CListenerParams aParams) {
		StringBuffer resultBuf = new StringBuffer(1024);
		Object o = aParams.getObject();
		CObjectManager	om = CGlobals.getObjectManager();

		if (o instanceof IPredictorValAlg) {
			CMJAUtil.debugPrintln("CFeatureLoopAlg::algEnd IPredictorValAlg algEnd received");
		}
		if (o instanceof CXvalAlg) {
			CXvalAlg xvalAlg = (CXvalAlg)o;
			// create the prediction results of this run
			CPredictionResults pr = xvalAlg.createResults(this.fClassAssignments, fConf);
			// This counter is static, so it counts runs over every loop in the process, not just
			// this one.
			fNumXvals++;
			if (fAddPredictors) {
				om.add(pr);
			}

			// The first result is always kept; after that a result replaces it only when strictly
			// lower, so on ties the earliest run wins.
			if (fOptResults == null) {
				fOptResults = pr;
			} else {
				CClassAssignments.CPerformanceSummary optPs = fOptResults.getPerformanceSummary();
				CClassAssignments.CPerformanceSummary ps = pr.getPerformanceSummary();
				if (ps.getRealErrorRate() < optPs.getRealErrorRate()) {
					fOptResults = pr;
				}
			}
		} else {
			CMJAUtil.debugPrintln("There are no prediction results, we just save the predictor");
		}
	}

	/**
	* Sets whether the prediction results of each run are added to the object manager.
	*/
	public void setAddPredictors(boolean b) {
		fAddPredictors = b;
	}

	/**
	* Return the optimal set of CPredictionResults from this loop, if it is possible to do so.  This will only be available if the sub algorithm
	* is an instance of CXvalAlg.  The call returns the results with the lowest real error rate.
	*/
	public CPredictionResults getOptimalResults() {
		return fOptResults;
	}

	/**
	* Return the predictor of the optimal results, or null.
	*/
	public IPredictorAlg getOptimalPredictor() {
		if (fOptResults != null) {
			return fOptResults.getPredictorAlg();
		}
		return null;
	}

	void resetStats() {
	}
}
