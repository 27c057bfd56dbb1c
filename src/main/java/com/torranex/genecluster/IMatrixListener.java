package com.torranex.genecluster;

/**
 * Interface for listening to matrix changes
 */
public interface IMatrixListener {

	/**
	 * Receives a CMatrixEvent each time a watched matrix changes.
	 */
	public void matrixChanged(CMatrixEvent matrixEvent);
	
}
