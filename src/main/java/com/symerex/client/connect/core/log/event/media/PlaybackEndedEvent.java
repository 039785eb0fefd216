/*
 * Builds a "Playback Ended" event. The hub's shared buffering totals go into the payload first,
 * followed by user, content, media info and media stats.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

public class PlaybackEndedEvent extends LogEvent {

  public PlaybackEndedEvent() {
    super("Playback Ended");

    EventPayload.Builder builder = new EventPayload.Builder("Playback Ended");
    builder.put(RemoteLogHub.getInstance().bufferingInfo);
    builder.userInfo();
    builder.contentInfo();
    builder.mediaInfo();
    builder.mediaStats();

    mPayload = builder.payload;
  }

}
