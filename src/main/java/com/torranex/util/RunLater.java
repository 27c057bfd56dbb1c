/*
 * SafeRun with empty before, after and error hooks, leaving only runIt.
 */
package com.torranex.util;

public abstract class RunLater extends SafeRun {
  protected abstract void runIt() throws Throwable;
  protected void before() {}
  protected void after() {}
  protected void error() {}
}
