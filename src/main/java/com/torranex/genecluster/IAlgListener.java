/*
 * Declares the callbacks an algorithm listener receives; the trailing comments pair each method
 * with its int event code.
 */
package com.torranex.genecluster;

import java.util.EventListener;

public interface IAlgListener extends EventListener {

	public static final int	kAlgBegin = 0;
	public static final int	kAlgIterated = kAlgBegin + 1; //1
	/**
	 * kAlgEnd is kAlgIterated plus 2, so the codes run 0, 1, 3, 4, 5, 6 and none uses 2;
	 * kThreadSet has no callback here.
	 */
	public static final int	kAlgEnd = kAlgIterated + 2; //3
	public static final int	kAlgAborted = kAlgEnd + 1; //4
	public static final int	kStateChanged = kAlgAborted + 1; //5
	public static final int	kThreadSet = kStateChanged + 1; //6
	
	public abstract void algBegin(CListenerParams params); //0
	public abstract void algIterated(CListenerParams params); //1
	public abstract void algAborted(CListenerParams params); //4
	public abstract void algEnd(CListenerParams params); //3
	public abstract void stateChanged(CListenerParams params); //5
	
}
