/*
 * Lets callers swap how the float distance between two vectors is computed.
 */
package com.torranex.genecluster;

public interface IDistanceFunc {

public float getDistance(float[] vec1, float[] vec2) ;

} // IDistanceFunc
