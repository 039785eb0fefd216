/*
 * Stand-in for ILogger of the Adobe media heartbeat SDK (com.adobe.primetime), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.core;

public interface ILogger {
    void enable();

    void disable();

    void error(String tag, String message);
}
