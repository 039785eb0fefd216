package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * The Filter Applied event is generated when a user filters the content.
 */
public class ContentFilterSetEvent extends LogEvent {

    public ContentFilterSetEvent() {
        super("Filter Applied");

        EventPayload.Builder builder = new EventPayload.Builder("Filter Applied");
        // Navigation info is kept only for keys listed in logging3.0/Filter_Applied.json.
        builder.userInfo().put(RemoteLogHub.getInstance().navigationInfo);
        mPayload = builder.payload;
    }
}
