/*
 * Unchecked exception that ImageEncoderImpl throws once an abort has been requested.
 */
package com.torranex.imageio.imageio13;

public class ProgressAbortedException extends RuntimeException {

  public ProgressAbortedException() {
  }

  public ProgressAbortedException(String msg) {
    super(msg);
  }

}
