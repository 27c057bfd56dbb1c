package com.torranex.genecluster;

/**
 * Internal errors in gc would probably occur because of bugs or data errors
 * inaccessible to the user.
 *
 */
public class GcInternalException extends RuntimeException {
  /**
   * Private, so every instance must carry a message.
   */
  private GcInternalException() {
  }

  public GcInternalException(String msg) {
	super(msg);
  }
}
