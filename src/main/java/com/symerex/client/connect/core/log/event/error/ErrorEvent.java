/*
 * Builds an "Error" log event from user data, content data and the hub's shared error data.
 */
package com.symerex.client.connect.core.log.event.error;

import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.error.ErrorInfo;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

public class ErrorEvent extends LogEvent {

  public ErrorEvent(String errorCode, String errorSystem, String errorClass) {
    super("Error");

    // The error fields are set on the RemoteLogHub objects before those objects are put, so the
    // payload sees the new values. The values also stay on the hub afterwards.
    RemoteLogHub.getInstance().errorDevInfo.ErrorCodeSystem = errorSystem;
    ErrorInfo errorInfo = RemoteLogHub.getInstance().errorInfo;
    errorInfo.ErrorReasonClass = errorClass;
    errorInfo.ErrorCode = errorCode;

    EventPayload.Builder builder = new EventPayload.Builder("Error");
    builder.userInfo();
    builder.contentInfo();
    builder.put(RemoteLogHub.getInstance().errorDevInfo);
    builder.put(RemoteLogHub.getInstance().errorInfo);

    mPayload = builder.payload;
  }
}
