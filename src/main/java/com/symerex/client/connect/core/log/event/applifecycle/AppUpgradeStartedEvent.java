/*
 * Logs an upgrade start from user info and the hub's shared upgrade info, both read at
 * construction, so later changes to that object don't alter this payload.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * This event is generated whenever an application upgrade starts.
 */
public class AppUpgradeStartedEvent extends LogEvent
{
    public AppUpgradeStartedEvent() {
        super("Upgrade Started");
        EventPayload.Builder builder = new EventPayload.Builder("Upgrade Started");
        builder.userInfo().put(RemoteLogHub.getInstance().upgradeInfo);
        mPayload = builder.payload;
    }
}
