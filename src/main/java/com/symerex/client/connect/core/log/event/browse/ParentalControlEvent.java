package com.symerex.client.connect.core.log.event.browse;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

/**
 * The Parental Controls Updated event is generated whenever a user makes changes to the
 * parental controls filter. The current state of the parental controls switch is logged in the event
 * payload, as well as the previous state, which is taken to be the opposite of the current one.
 */
public class ParentalControlEvent extends LogEvent {

    public ParentalControlEvent(String currentState) {
        super("Parental Controls Updated");

        RemoteLogHub.getInstance().pinInfo.ParentalControlCurrentState = currentState;
        // Only the exact string "OFF" gives a previous state of "ON"; anything else, including
        // "off" or null, gives "OFF".
        RemoteLogHub.getInstance().pinInfo.ParentalControlPreviousState = "OFF".equals(currentState) ? "ON" : "OFF";

        // Both states are set on the shared pin info before this, so put() sees them.
        EventPayload.Builder builder = new EventPayload.Builder("Parental Controls Updated");
        builder.userInfo().put(RemoteLogHub.getInstance().pinInfo);
        mPayload = builder.payload;
    }
}
