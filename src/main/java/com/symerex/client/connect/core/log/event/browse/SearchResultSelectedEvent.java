package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;

/**
 * The Selected Content from Search Results event is generated when a user selects content from the Search Results screen.
 */
public class SearchResultSelectedEvent extends LogEvent {

    public SearchResultSelectedEvent() {
        super("Selected Search Result");

        EventPayload.Builder builder = new EventPayload.Builder("Selected Search Result");
        // Content info is kept only for keys listed in logging3.0/Selected_Search_Result.json.
        builder.userInfo().contentInfo();
        mPayload = builder.payload;
    }
}
