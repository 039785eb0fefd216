/*
 * Stand-in for AppIdleStateReceiver of the Nielsen App SDK (com.nielsen.app.sdk), which no package
 * registry serves. Only what this app calls, written from its call sites. The session is taken as
 * Object so that this file does not depend on the app's own classes.
 */
package com.nielsen.app.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Follows the device's idle (Doze) mode and keeps whether it is idle.
 */
public class AppIdleStateReceiver extends BroadcastReceiver {
    private final Object session;
    private volatile boolean idle;

    public AppIdleStateReceiver(Object session) {
        this.session = session;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            idle = powerManager.isDeviceIdleMode();
        }
    }
}
