/*
 * Public mutable float holder; equal compares with ==, so NaN never matches, while 0.0 matches
 * -0.0.
 */
package com.torranex.util;

public class MutableFloat {
	  public float value;

	  public final boolean equal(Object obj) {
	      if(obj instanceof MutableFloat) {
	          return this.value == ((MutableFloat)obj).value;
	      }
	      else {
	          return false;
	      }
	  }
	  public String toString() {
	      return String.valueOf(value);
	  }
	}
