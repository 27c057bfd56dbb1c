/*
 * One-method sink for log messages, implemented by CLogger's nested loggers.
 */
package com.torranex.util;

public interface ILogger {
    public void logMsg(String aMsg);
}
