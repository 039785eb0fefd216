/*
 * Stand-in for the internal class zzbg of Firebase Performance Monitoring (firebase-perf), which no
 * package registry serves; its real name is shrunk by the vendor and its meaning is not published.
 * Only what this app calls (app.content.util.ContentUtils.completeMetric, which nothing calls),
 * written from that call site: a network metric that is stopped once, if not stopped yet, and then
 * completed.
 */
package com.google.android.gms.internal.firebase_perf;

import android.os.SystemClock;

public class zzbg {
    private final long startMillis = SystemClock.elapsedRealtime();
    private long stopMillis = -1;
    private long durationMillis = -1;

    /** Whether the metric has been stopped. */
    public boolean zzbh() {
        return stopMillis >= 0;
    }

    /** Stops the metric now. */
    public void zzbj() {
        stopMillis = SystemClock.elapsedRealtime();
    }

    /** Completes the metric: fixes its duration, from start to stop. */
    public void zzbk() {
        long end = stopMillis >= 0 ? stopMillis : SystemClock.elapsedRealtime();
        durationMillis = end - startMillis;
    }
}
