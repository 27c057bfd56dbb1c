/*
 * A runnable algorithm that is given a dataset by a setter; its getStat may throw EThreadStopped.
 */
package com.torranex.genecluster;

public interface ILoopableDatasetsAlg extends IRunnableAlg {

	public void setDataset(CDataset ds);

	public float getStat() throws EThreadStopped;
	
	public void doRun() throws Exception;
	
} // ILoopableDatasetsAlg
