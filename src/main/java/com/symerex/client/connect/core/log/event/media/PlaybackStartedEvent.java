/*
 * Builds a "Playback Started" event whose payload holds content, media info, media stats and user
 * data. Unlike the ended event, it carries no buffering totals.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;

public class PlaybackStartedEvent extends LogEvent {

  public PlaybackStartedEvent() {
    super("Playback Started");

    EventPayload.Builder builder = new EventPayload.Builder("Playback Started");
    builder.contentInfo();
    builder.mediaInfo();
    builder.mediaStats();
    builder.userInfo();

    mPayload = builder.payload;
  }
}
