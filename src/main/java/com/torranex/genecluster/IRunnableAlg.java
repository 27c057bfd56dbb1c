package com.torranex.genecluster;

public interface IRunnableAlg extends Runnable {

	/**
	 * Run states from 0 to 3, distinct from the IAlgListener event codes.
	 */
	public static final int kStopped = 0;
	public static final int kSuspended = 1;
	public static final int kResumed = 2;
	public static final int kRunning = 3;
	
	/**
	 * Listeners receive the IAlgListener events for this run.
	 */
	public abstract void addAlgListener(IAlgListener listener);
	public abstract void removeAlgListener(IAlgListener listener);
	public double getPercentComplete() ;
	public abstract String getGeneralLabel();
	public abstract String getSpecificLabel();
	public abstract int getPriority();
	public abstract java.lang.Thread getThread();
	/**
	 * Default behavior is to notify listeners and run after
	 */
	public abstract void done();
	/**
	 * Hooks around doRun: before, the work itself, then after.
	 */
	public abstract void before();
	public abstract void doRun() throws Exception;
	public abstract void after();
	/**
	 * Sets the algorithm's name, which is separate from its general and specific labels.
	 */
	public abstract void setName(String name) ;
	public abstract void setPriority(int priority);
	
	/**
	* sets the general description of the algorithm
	* This does not change often.
	*/
	public abstract void setGeneralLabel(String n);
	/**
	* sets a short description of what the algorithm is 
	* doing <b>right now</b>
	*/
	public abstract void setSpecificLabel(String n);
	/**
	* set the thread to be used for this algorithm.
	*/
	public abstract void setThread(java.lang.Thread n);
    
} // IRunnableAlg
