/*
 * Builds a "Viewed Screen" log event: the constructor first records the screen change in the
 * shared ScreenViewInfo held by the RemoteLogHub singleton, then assembles a payload with user and
 * content info and stores it as the event's payload.
 */
package com.symerex.client.connect.core.log.event.screen;

import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.ScreenViewInfo;

import app.track.model.StringUtils;
import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

public class ViewedScreenEvent extends LogEvent {

    public ViewedScreenEvent(String screenName) {
        super("Viewed Screen");

        RemoteLogHub logHub = RemoteLogHub.getInstance();

        ScreenViewInfo info = logHub.screenViewInfo;
        // On the first screen, with no earlier name, both previous and current become screenName;
        // otherwise an old "Home" followed by "Guide" gives previous "Home".
        info.PreviousScreenName = StringUtils.isNotEmpty(info.ScreenName) ? info.ScreenName : screenName;
        info.ScreenName = screenName;
        info.VisibleScreen = screenName;

        EventPayload.Builder builder = new EventPayload.Builder("Viewed Screen");
        builder.userInfo();
        builder.contentInfo();

        mPayload = builder.payload;
    }
}
