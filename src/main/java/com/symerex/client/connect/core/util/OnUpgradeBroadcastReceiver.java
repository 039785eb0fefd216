/*
 * Stores, each time this receiver gets a broadcast, the time from TimeUtil.serverNowMillis in
 * preferences under app_upgrade_finish_timestamp, after logging the intent and package name.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.Preferences;
import app.analytics.RemoteLogHub;
import app.subscribe.TimeUtil;

public class OnUpgradeBroadcastReceiver extends BroadcastReceiver {
    public final static String TAG = OnUpgradeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "OnUpgradeBroadcastReceiver = {} - package name = {}", intent.toString(), context.getPackageName());

        // store app upgrade finished timestamp
        Preferences preferences = Preferences.getInstance();
        // The server-based clock is used instead of the device clock, so the stored value follows
        // server time.
        long timestamp = TimeUtil.serverNowMillis();
        preferences.editor.putLong("app_upgrade_finish_timestamp", timestamp);
        // Saves the value written just above so other code can read it from preferences.
        preferences.editor.commit();
    }
}
