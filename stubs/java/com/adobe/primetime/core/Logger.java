/*
 * Stand-in for Logger of the Adobe media heartbeat SDK (com.adobe.primetime), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.core;

import android.util.Log;

/**
 * Writes to the Android log only while enabled; it starts disabled.
 */
public class Logger implements ILogger {
    private volatile boolean enabled;

    public Logger() {
        this.enabled = false;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        enabled = false;
    }

    @Override
    public void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }
}
