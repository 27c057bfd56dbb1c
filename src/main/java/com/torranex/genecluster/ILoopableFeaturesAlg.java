/*
 * A runnable algorithm with a settable feature count and a doRun entry point.
 */
package com.torranex.genecluster;

public interface ILoopableFeaturesAlg extends IRunnableAlg {

	public void setNumFeatures(int numGenes);

	public void doRun() throws Exception;
	
} // ILoopableFeaturesAlg
