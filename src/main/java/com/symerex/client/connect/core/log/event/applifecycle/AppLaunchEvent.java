/*
 * Logs an app launch with user info and the hub's current launch info as its payload.
 */
package com.symerex.client.connect.core.log.event.applifecycle;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * This event is generated every time the application is launched.
 */
public class AppLaunchEvent extends LogEvent
{
    public AppLaunchEvent() {
        super("App Launched");
        EventPayload.Builder builder = new EventPayload.Builder("App Launched");
        // Because it is put after user info, a launch-info value wins on any shared key.
        builder.userInfo().put(RemoteLogHub.getInstance().appLaunchInfo);
        mPayload = builder.payload;
    }
}
