/*
 * One-method callback for handing a message string to a receiver.
 */
package com.torranex.util;

public interface Messenger {
    public void setMessage(String msg);
}
