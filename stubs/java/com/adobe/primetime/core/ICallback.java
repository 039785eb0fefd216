/*
 * Stand-in for ICallback of the Adobe media heartbeat SDK (com.adobe.primetime), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.core;

/**
 * A value source: called with an argument, answers a value.
 */
public interface ICallback {
    Object call(Object args);
}
