/*
 * Logs a location check with user info and the hub's event-context location info, filtered by the
 * Location_Check asset key list.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * Fires when the user's location is checked.
 */
public class LocationEvent extends LogEvent {

    public LocationEvent() {
        super("Location Check");

        EventPayload.Builder builder = new EventPayload.Builder("Location Check");
        // Location entries with empty values are dropped.
        builder.userInfo().put(RemoteLogHub.getInstance().eventContext.locationInfo);
        mPayload = builder.payload;
    }
}
