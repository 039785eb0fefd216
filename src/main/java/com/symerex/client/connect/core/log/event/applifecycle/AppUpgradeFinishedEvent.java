/*
 * Logs a finished upgrade with user info and the hub's shared upgrade info, filtered by the
 * Upgrade_Finished asset key list.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * Fires after an application upgrade has finished.
 */
public class AppUpgradeFinishedEvent extends LogEvent
{
    public AppUpgradeFinishedEvent() {
        super("Upgrade Finished");
        // If that asset is missing, the payload stays empty.
        EventPayload.Builder builder = new EventPayload.Builder("Upgrade Finished");
        builder.userInfo().put(RemoteLogHub.getInstance().upgradeInfo);
        mPayload = builder.payload;
    }
}
