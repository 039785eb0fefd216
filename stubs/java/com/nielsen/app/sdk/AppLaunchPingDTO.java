/*
 * Stand-in for AppLaunchPingDTO of the Nielsen App SDK (com.nielsen.app.sdk), which no package
 * registry serves. Only what this app calls, written from its call sites; the one-letter field
 * names are the ones the callers use.
 */
package com.nielsen.app.sdk;

/**
 * One stored app-launch ping.
 */
public class AppLaunchPingDTO {
    /** Total duration. */
    public long b;
    /** Crash flag. */
    public int c;
    /** Timestamp. */
    public long d;

    public AppLaunchPingDTO() {
    }

    @Override
    public String toString() {
        return "{totalduration=" + b + ", crashflag=" + c + ", timestamp=" + d + "}";
    }
}
