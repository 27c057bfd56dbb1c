/*
 * Unchecked exception that Assert throws with its failure message.
 */
package com.torranex.genecluster;

public class AssertError extends java.lang.RuntimeException {
    public AssertError() {}
    public AssertError(String msg) {
        super(msg);
    }
}
