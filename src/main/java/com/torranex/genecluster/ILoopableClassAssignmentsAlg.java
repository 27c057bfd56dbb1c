/*
 * A runnable algorithm that is given class assignments by a setter, is run through doRun and
 * reports a float statistic.
 */
package com.torranex.genecluster;

public interface ILoopableClassAssignmentsAlg extends IRunnableAlg {

	public void setClassAssignments(CClassAssignments classAssignments);

	public float getStat();
	
	public void doRun() throws Exception;
	
} // ILoopableClassAssignmentsAlg
