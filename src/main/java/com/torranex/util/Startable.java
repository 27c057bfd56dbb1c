/*
 * One-method interface for objects whose work begins when startProcess is called.
 */
package com.torranex.util;

public interface Startable { 
    public void startProcess();
}
