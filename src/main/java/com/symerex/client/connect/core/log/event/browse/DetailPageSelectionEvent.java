package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * The Viewed Content Details event is generated when a user goes to a content details page.
 */
public class DetailPageSelectionEvent extends LogEvent {

    public DetailPageSelectionEvent() {
        super("Viewed Content Details");
        EventPayload.Builder builder = new EventPayload.Builder("Viewed Content Details");
        // Navigation and content info are kept only for keys listed in
        // logging3.0/Viewed_Content_Details.json.
        builder.userInfo().put(RemoteLogHub.getInstance().navigationInfo)
                .contentInfo();
        mPayload = builder.payload;
    }
}
