package app.analytics;

import com.symerex.client.connect.core.log.event.EventPayload;

/**
 * A wrapper class to encapsulate Log Event consisting
 * of the EventName and Payload
 * 
 */
public class LogEvent {

    /**
     * Stays null until assigned; CountlySink reads it without a check.
     */
    public EventPayload mPayload;
    public String mEventName = "";

    public LogEvent(String eventName) {
        this.mEventName = eventName;
    }

}
