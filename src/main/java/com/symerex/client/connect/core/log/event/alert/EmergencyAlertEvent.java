package com.symerex.client.connect.core.log.event.alert;

import com.symerex.client.connect.core.log.event.EventPayload;

import app.analytics.LogEvent;

/**
 * Fires whenever an emergency alert is shown to the user.
 */
public class EmergencyAlertEvent extends LogEvent {

    public EmergencyAlertEvent() {
        super("Emergency Alert Shown");

        // This name picks the asset file logging3.0/Emergency_Alert_Shown.json, which lists the
        // keys kept.
        EventPayload.Builder builder = new EventPayload.Builder("Emergency Alert Shown");
        builder.userInfo();
        mPayload = builder.payload;
    }
}
