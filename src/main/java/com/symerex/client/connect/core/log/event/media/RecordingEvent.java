/*
 * Builds a log event under any name the caller supplies and uses the same name for the payload,
 * which holds only user and content data.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;

public class RecordingEvent extends LogEvent {
  public RecordingEvent(String eventName) {
    super(eventName);
    EventPayload.Builder builder = new EventPayload.Builder(eventName);
    builder.userInfo();
    builder.contentInfo();

    mPayload = builder.payload;
  }
}
