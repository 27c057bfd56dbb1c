/*
 * A one-argument function on Objects that also supplies an abbreviation through getAbbr.
 */
package com.torranex.genecluster;

public interface IUnaryFunction {
	Object compute(Object arg);
	String getAbbr();
} // class IUnaryFunction
