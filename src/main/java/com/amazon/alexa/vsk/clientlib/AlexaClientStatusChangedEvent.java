/*
 * Builds and posts the StatusChanged event for one status property. postEvent assembles a JSON
 * document with a context section and an event section. The context holds the properties from
 * AlexaClientEventManager.buildStatusPayload for the property's event type, and the event comes
 * from buildEventJson. The pretty-printed text goes to the event manager together with the event
 * type and value. buildEventJson fills a ChangeReport header, an endpoint carrying the current
 * access token as a bearer scope plus the device identifier, and a payload that lists only the
 * given property. The skipStatusChangedEventTesting flag bypasses all of this and reports success.
 */
package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import app.log.Logger;
import app.util.TextBuilders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build status change event
 */
public final class AlexaClientStatusChangedEvent {

    /**
     * Post a StatusChanged event for the given property.
     * @return result of posting the event
     **/
    public static boolean postEvent(AlexaClientEventProperty property) {
        // With the flag on, returns true without building or posting anything.
        if(AlexaClientManager.isFlagEnabled("skipStatusChangedEventTesting")) {
            Logger.d("AlexaClientStatusChangedEvent", TextBuilders.newBuilderOf("Skipping StatusChanged event for testing. Event:")
                    .append(property.eventType).toString());
            return true;
        }

        Logger.d("AlexaClientStatusChangedEvent", "Posting StatusChanged event.");
        String eventString = null;
        JSONObject data = new JSONObject();
        try {
            /**
             * Add the Alexa context JSON to event JSON
             */
            JSONObject context = new JSONObject();
            context.put("properties", AlexaClientEventManager.buildStatusPayload(property.eventType));
            data.put("context", context);

            /**
             * Add the event JSON to JSON package
             */
            data.put("event",buildEventJson(property));
            // Indents by 2 spaces; if a JSONException occurs, eventString stays null and is still
            // passed to postEvent.
            eventString = data.toString(2);
        } catch(JSONException e) {
            Log.i("AlexaClientStatusChangedEvent", Logger.formatMessage("JSONException while creating Enabled event."), e);
        }

        // The event manager receives the type and value alongside the text, and its result is
        // returned as this method's result.
        return ((AlexaClientEventManager) AlexaClientManager.AlexaClientManagerHolder.instance.eventManager).postEvent(
                property.eventType,property.value, eventString);
    }

    /**
     * Template of Status changed event
     **/
    public static JSONObject buildEventJson(AlexaClientEventProperty property) throws JSONException {
        /**
         * Build event JSON
         */
        JSONObject event = new JSONObject();
        JSONObject header = new JSONObject();
        // Each build gets a fresh message id from the event manager.
        header.put("messageId", AlexaClientEventManager.generateMessageId());
        header.put("namespace", "Alexa");
        header.put("name","ChangeReport");
        header.put("payloadVersion","3");
        event.put("header", header);

        /**
         * Build endpoint JSON and add it to event JSON.
         */
        JSONObject endpoint = new JSONObject();

        JSONObject scope = new JSONObject();
        scope.put("type","BearerToken");
        // The token is read when the event is built, so each post carries the auth manager's
        // current accessToken.
        scope.put("token",((AlexaClientAuthManager)AlexaClientManager.getInstance().authManager).accessToken);
        endpoint.put("scope",scope);

        endpoint.put("endpointId", AlexaClientEventManager.buildDeviceIdentifier());
        event.put("endpoint",endpoint);

        /**
         * Build a container payload JSON and add it to event JSON.
         */
        JSONObject container = new JSONObject();

        JSONObject change = new JSONObject();

        JSONObject cause = new JSONObject();
        cause.put("type","APP_INTERACTION");
        change.put("cause",cause);

        JSONArray properties = new JSONArray();
        JSONObject statusProperty = new JSONObject();
        statusProperty.put("namespace","Alexa.Application");
        statusProperty.put("name", property.name);
        // The boolean is sent as the string "True" or "False", not as a JSON boolean.
        statusProperty.put("value", property.value ? "True" : "False");
        // The sample time is the property's lastChangedTime, not the time the event is built.
        statusProperty.put("timeOfSample", property.lastChangedTime);
        statusProperty.put("uncertaintyInMilliseconds", 0);

        properties.put(statusProperty);
        change.put("properties", properties);

        container.put("change", change);
        event.put("payload",container);

        return event;
    }
}
