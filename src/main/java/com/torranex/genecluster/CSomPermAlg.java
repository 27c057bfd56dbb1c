/*
 * Runs oneRun fNumPerms times (10 by default), bumping fCurPerm, notifying listeners and checking
 * the thread run state after each run; progress is fCurPerm / fNumPerms, so 3 of 10 gives 0.3.
 */
package com.torranex.genecluster;

import java.io.Serializable;

public class CSomPermAlg extends CRunnableAlgImp
						implements Serializable {

	CDataset		fDataset;
	CFilterParams	fFilterParams;
	
	int				fNumPerms = 10;
	int				fCurPerm = 0;
	
	CSomPermAlg(CDataset aDataset) {
		fDataset = aDataset;
		setGeneralLabel("SOM Permutation Alg: ");
		setSpecificLabel(Integer.toString(fNumPerms));
	}
	
	
	void oneRun() {
		Assert.asssert(false);
	}
	
	public void doRun() throws Exception {
		for (int i = 0; i < fNumPerms; i++) {
			oneRun();
			fCurPerm++;
			notifyListeners(1);
			CThreads.checkRunState();
			Thread.yield();
		}
	}
	
	public double getPercentComplete() {
		return ((double) fCurPerm / fNumPerms);
	}
}
