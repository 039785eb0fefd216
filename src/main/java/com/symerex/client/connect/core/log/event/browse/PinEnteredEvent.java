package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * The PIN Entered event is generated when a user enters a PIN in the app.
 *
 * Note: From privacy standpoint, we never log the PIN itself!
 */
public class PinEnteredEvent extends LogEvent {

    public PinEnteredEvent(String pinUsedFor, boolean isPinCorrect) {
        super("PIN Entered");
        // Written into the shared pin info before the builder runs, so put() includes them; they
        // stay set afterwards.
        RemoteLogHub.getInstance().pinInfo.PinValidationReason = pinUsedFor;
        RemoteLogHub.getInstance().pinInfo.PinSuccessful = isPinCorrect;

        EventPayload.Builder builder = new EventPayload.Builder("PIN Entered");
        builder.userInfo().put(RemoteLogHub.getInstance().pinInfo);
        mPayload = builder.payload;
    }
}
