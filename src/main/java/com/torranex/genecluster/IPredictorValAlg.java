package com.torranex.genecluster;

/**
 * This interface defines a predictor validation class
 */
public interface IPredictorValAlg extends IRunnableAlg, ILoopableFeaturesAlg {

	/**
	 * Get the predictor being validated
	 */
	public IPredictorAlg getPredictorAlg();

	/**
	 * Set the predictor to validate
	 */
	public void setPredictorAlg(IPredictorAlg alg);

	/**
	 * current error rate of the algorithm during validation
	 */
	public float getErrorRate();
	
	/**
	 * Get the current mean error rate after some number of validation cycles
	 */
	public float getMeanErrorRate();
	
	/**
	 * Get the current variance error rate after some number of validation cycles
	 */
	public float getVarErrorRate();
	
	/**
	 * Declared by both parent interfaces; one implementation satisfies both.
	 */
	public void doRun() throws Exception;
	
}
