package com.torranex.util;

/**
 * a function object that applies a transform to vectors.
 * the operation may be done on all indices or some.
 */
public interface IVectorFunctor {
	/**
	 * applies the function to all elements of the vectors.
	 */
	public float[] apply(float[] v);
	
	/**
	 * applies the function to the given elements.
	 * @param v a vector
	 * @param indices an array of indexes from 0 to v.length
	 */
	public float[] apply(float[] v, int[] indices);
	
	/** 
	 * applies the function to all elements of the vectors by 
	 * replacing the vector.
	 * @return v
	 */
	public float[] applyInPlace(float[] v);
}
