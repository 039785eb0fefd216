package com.symerex.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The app's estimate of the server's time: the device time plus serverTimeDelta (server minus
 * device, in milliseconds).
 * <p>
 * While started (the app is in the foreground) the clock runs from a monotonic anchor, so a change
 * of the device's wall clock does not move it; the TimeChangeReceiver then moves the delta so that
 * the estimate stays the same once the clock is stopped again.
 */
public final class ServerClock {
    private static final ServerClock INSTANCE = new ServerClock();

    /**
     * Device time when the clock was created, i.e. at process start.
     */
    public final long timestamp = System.currentTimeMillis();

    /**
     * Server time minus device time, in milliseconds.
     */
    public volatile long serverTimeDelta;

    private boolean running;
    private long anchorServerMillis;
    private long anchorElapsedMillis;

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return INSTANCE;
    }

    /**
     * Current server time in epoch milliseconds.
     */
    public synchronized long currentTimeMillis() {
        if (running) {
            return anchorServerMillis + (SystemClock.elapsedRealtime() - anchorElapsedMillis);
        }
        return System.currentTimeMillis() + serverTimeDelta;
    }

    /**
     * Current server time in epoch milliseconds.
     */
    public long getServerTime() {
        return currentTimeMillis();
    }

    /**
     * Current server time in epoch milliseconds.
     */
    public long getTime() {
        return currentTimeMillis();
    }

    /**
     * Takes the server's time, e.g. from a response, as the new reference.
     */
    public synchronized void setServerTime(long serverMillis) {
        serverTimeDelta = serverMillis - System.currentTimeMillis();
        if (running) {
            anchorServerMillis = serverMillis;
            anchorElapsedMillis = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Starts running from a monotonic anchor. Calling it while started does nothing.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        anchorServerMillis = System.currentTimeMillis() + serverTimeDelta;
        anchorElapsedMillis = SystemClock.elapsedRealtime();
        running = true;
    }

    /**
     * Stops the monotonic run; the delta is first brought in line with the time it reached, so the
     * estimate does not jump.
     */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        serverTimeDelta = currentTimeMillis() - System.currentTimeMillis();
        running = false;
    }

    /**
     * Called when the device's time, date or time zone changed.
     */
    synchronized void onDeviceTimeChanged() {
        if (running) {
            serverTimeDelta = currentTimeMillis() - System.currentTimeMillis();
        }
    }

    /**
     * Registered for the time, date and time zone change broadcasts.
     */
    public static class TimeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ServerClock.getInstance().onDeviceTimeChanged();
        }
    }
}
