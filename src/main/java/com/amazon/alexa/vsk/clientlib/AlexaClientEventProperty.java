/*
 * Holds one named boolean device state and its last change time, and renders it as a JSON state
 * entry for status payloads.
 */
package com.amazon.alexa.vsk.clientlib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LogUtils;

public final class AlexaClientEventProperty {
    static private final String TAG = AlexaClientEventProperty.class.getSimpleName();

    public final String name;
    public boolean value;
    public String lastChangedTime;
    public final AlexaClientManager.EventType eventType;

    public AlexaClientEventProperty(String name, boolean val, AlexaClientManager.EventType eventType) {
        this.name = name;
        this.value = val;
        this.lastChangedTime = getCurrentTimestamp();
        this.eventType = eventType;
    }

    /**
     * A single "S" prints milliseconds without padding, so 7 ms appears as ".7Z" and 123 ms as
     * ".123Z".
     */
    public static String getCurrentTimestamp() {
        final TimeZone tz = TimeZone.getTimeZone("UTC");
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        df.setTimeZone(tz);

        return df.format(new Date());
    }

    /**
     * Set the value of the device state.
     * @param value value of the device state
     * @return It returns true if the value is changed; otherwise false
     */
    public boolean setValue(boolean value){
        // The timestamp moves only on a real change, and only then does it return true.
        if (this.value != value) {
            LogUtils.debug(TAG, this.name + " property is changed from " + this.value + " to " + value);
            this.value = value;
            this.lastChangedTime = getCurrentTimestamp();

            return true;
        }

        return false;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject info = new JSONObject();
        info.put("namespace", "Alexa.Application");
        info.put("name", this.name);
        // The value is written as the strings "True" or "False", not JSON booleans, and
        // lastChangedTime is not included.
        info.put("value", this.value ? "True" : "False");

        return info;
    }
}
