/*
 * Logs a VID selection, adding only user info beyond the builder's screen, app and device info.
 */
package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;

/**
 * Logged when a user selects a VID.
 */
public class VidSelectedEvent extends LogEvent {

    public VidSelectedEvent() {
        super("VID Selected");

        EventPayload.Builder builder = new EventPayload.Builder("VID Selected");
        // The return value isn't needed, because the builder fills payload in place.
        builder.userInfo();
        mPayload = builder.payload;
    }
}
