/*
 * Immutable value-and-key pairs whose string form lists the runtime class, value and key, and
 * whose equality is decided by the typed equals overload below.
 */
package com.torranex.util;

public class AbstractKonstant {
  public final Object value;
  public final int key;
  protected AbstractKonstant(Object value, int key) {
    this.value = value;
    this.key = key;
  }

public String toString() {
  return new StringBuffer()
    .append(this.getClass())
    .append(" [")
    .append((null!=value)?value.toString():"null")
    .append(", ")
    .append(key)
    .append("]")
    .toString();
}

public boolean equals(Object obj) {
  if (null!=obj && obj instanceof AbstractKonstant) {
    return this.equals( (AbstractKonstant) obj);
  }
  else {
    return false;
  }
}

/**
 * Equality needs the same key, the same runtime class, and identical or equals() values; a null
 * value here matches only a null value there.
 */
public boolean equals(AbstractKonstant obj) {
  return this.key == obj.key &&
	    this.getClass() == obj.getClass()  &&
	    ( this.value == obj.value ||
	    		(null==value?false:this.value.equals(obj.value)) );
  }

}
