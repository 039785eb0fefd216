package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * The Searched For Content event is generated when a user searches for content.
 * We will include the original search query in the event. Please be aware that some of the data may be PII!
 */
public class SearchEvent extends LogEvent {

    public SearchEvent(String search) {
        super("Searched for Content");
        // The query is stored on the shared search info before put() reads it, and remains there
        // for later events.
        RemoteLogHub.getInstance().searchInfo.SearchValue = search;

        EventPayload.Builder builder = new EventPayload.Builder("Searched for Content");
        builder.userInfo().put(RemoteLogHub.getInstance().searchInfo);
        mPayload = builder.payload;
    }
}
