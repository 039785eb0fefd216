package com.symerex.client.connect.core.eas.rest;

/**
 * One emergency alert for a FIPS code, as served by alerts/{fipscode}.json.
 */
public class Alert {

    public String alert_id;
    // EAS event code, e.g. "EAN" for a national emergency action notification
    public String event_code;
    public String alert_message;
    // tone or spoken alert, when the alert has one
    public String audio_url;
    public long origination_time_in_millis;
    public long expiration_time_in_millis;
}
