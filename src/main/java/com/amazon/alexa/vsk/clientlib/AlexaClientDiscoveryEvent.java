/*
 * Builds and posts an Alexa.Discovery Discover.Response event that describes this app as one
 * endpoint. buildDiscoveryPayload assembles the endpoint, a cookie of device and app details, one
 * capability per name in the manager's capabilities, and a scope carrying the current LWA access
 * token and skill details. postDiscoveryEvent wraps that payload with a header and hands the
 * indented JSON to the event manager, unless the testing flag skips it.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.logging.ClientLog;

public final class AlexaClientDiscoveryEvent {
    public static JSONObject buildDiscoveryPayload() {
        JSONObject endpoint = new JSONObject();
        JSONArray endpoints = new JSONArray();
        JSONObject payload = new JSONObject();
        try {
            endpoint.put("endpointId", AlexaClientEventManager.buildDeviceIdentifier());
            endpoint.put("manufacturerName", Build.MANUFACTURER);
            endpoint.put("friendlyName", "Alexa VSK at " + Build.SERIAL);
            endpoint.put("description", "Auto paired by Alexa VSK client library on Fire TV");
            JSONArray displayCategories = new JSONArray();
            displayCategories.put("APPLICATION");
            endpoint.put("displayCategories", displayCategories);
            JSONObject cookie = new JSONObject();
            Context context = AlexaClientManager.getInstance().context;
            cookie.put("appName", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            cookie.put("appPackageName", AlexaClientEventManager.getPackageName());
            cookie.put("deviceId", Build.SERIAL);
            String dt = Build.DEVICE;
            // Known devices report their mapped type string; any other device sends the raw
            // Build.DEVICE value.
            DeviceType devType = DeviceType.forDevice(dt);
            cookie.put("deviceType", devType != null ? devType.mDeviceTypeAsString : dt);
            cookie.put("applicationInstanceId", AlexaClientManager.AlexaClientManagerHolder.instance.applicationInstanceId);
            cookie.put("VSKClientVersion", "1.4.3");
            endpoint.put("cookie", cookie);
            AlexaClientManager alexaClientManager = AlexaClientManager.AlexaClientManagerHolder.instance;
            JSONArray capabilities = new JSONArray();
            // Capability entries keep the order of the manager's capabilities; only
            // Alexa.PlaybackController gets a list of eight supportedOperations.
            for (String name : alexaClientManager.capabilities) {
                JSONObject capability = new JSONObject();
                capability.put("type", "AlexaInterface");
                capability.put("interface", name);
                capability.put("version", "1.0");
                if (name.equals("Alexa.PlaybackController")) {
                    JSONArray ops = new JSONArray();
                    ops.put("Play");
                    ops.put("Pause");
                    ops.put("Stop");
                    ops.put("StartOver");
                    ops.put("Previous");
                    ops.put("Next");
                    ops.put("Rewind");
                    ops.put("FastForward");
                    capability.put("supportedOperations", ops);
                }
                capabilities.put(capability);
            }
            endpoint.put("capabilities", capabilities);
            endpoints.put(endpoint);
            payload.put("endpoints", endpoints);
            AlexaClientManager alexaClientManager2 = AlexaClientManager.getInstance();
            JSONObject scope = new JSONObject();
            scope.put("type", "BearerTokenWithSkillInformation");
            // Reads the auth manager's accessToken at build time; with a null token JSONObject.put
            // leaves the key out.
            scope.put("token", ((AlexaClientAuthManager) alexaClientManager2.authManager).accessToken);
            scope.put("skillId", alexaClientManager2.skillId);
            scope.put("skillStage", alexaClientManager2.skillStage);
            payload.put("scope", scope);
            return payload;
        } catch (Throwable th) {
            // rethrow$ throws the original exception unchanged, checked or not, so a JSONException
            // from here reaches the catch in postDiscoveryEvent.
            throw rethrow$(th);
        }
    }

    public static boolean postDiscoveryEvent() {
        // With the testing flag set, reports success without building or posting anything.
        if (AlexaClientDiscoveryEventManager.skipDiscoveryForTesting()) {
            return true;
        }
        ClientLog.debug("AlexaClientDiscoveryEvent", "Posting Discovery event.");
        AlexaClientManager.EventManager eventManager = AlexaClientManager.AlexaClientManagerHolder.instance.eventManager;
        AlexaClientManager.EventType eventType = AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY;
        String event = null;
        JSONObject event2 = new JSONObject();
        JSONObject eventObject = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("namespace", "Alexa.Discovery");
            header.put("name", "Discover.Response");
            header.put("payloadVersion", "3");
            header.put("messageId", AlexaClientEventManager.generateMessageId());
            eventObject.put("header", header);
            eventObject.put("payload", buildDiscoveryPayload());
            event2.put("event", eventObject);
            // Serialized with an indentation of 2 spaces.
            event = event2.toString(2);
        } catch (JSONException e) {
            // On failure the event string stays null and is still passed to postEvent, whose
            // result is returned.
            Log.i("AlexaClientDiscoveryEvent", ClientLog.formatMessage("JSONException while creating Discovery event."), e);
        }
        return ((AlexaClientEventManager) eventManager).postEvent(eventType, true, event);
    }

    /**
     * The cast to the inferred type parameter is erased at runtime, so any Throwable is thrown
     * without needing a throws clause; the RuntimeException return type only lets callers write
     * throw before the call.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable ex) throws T {
        throw (T) ex;
    }
}
