/*
 * A single-method callback that hands an arbitrary Object to the implementer.
 */
package com.torranex.genecluster;

public interface ICallback {
    void doCallback(Object o);
}
