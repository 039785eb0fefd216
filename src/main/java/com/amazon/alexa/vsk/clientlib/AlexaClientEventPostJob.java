/*
 * Holds one event's JSON payload, type and status value, and the queue loop calls sendEvent to
 * send it as an HTTP POST with bearer-token headers. On failure, handleResponseCode uses a static
 * error counter shared by all jobs. Auth errors refresh the token and rebuild the event after 6 s,
 * up to five times. Other errors retry this same job through the manager's delayed post with a
 * random, doubling back-off. A job the manager has canceled is skipped.
 */
package com.amazon.alexa.vsk.clientlib;

import android.os.Build;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.logging.LogUtils;

import com.amazon.alexa.vsk.clientlib.AlexaClientManager.EventType;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlexaClientEventPostJob {
    private static final String TAG = AlexaClientEventPostJob.class.getSimpleName();

    /**
     * Static, so failures of different events add up together; reset to 0 on any successful send
     * or when a drop threshold is passed.
     */
    public static int errorCount = 0;
    public final EventType eventType;
    public final boolean statusValue;
    public final String payload;
    /**
     * Set to -1 at the start of each send and stays -1 when no HTTP status was read.
     */
    public int responseCode;
    /**
     * Upper bound of the random retry delay; it doubles after each scheduled retry, 5 s, 10 s, 20
     * s, up to 3,600,000 ms.
     */
    public long retryDelayMs;
    public final Random random = new Random();
    /**
     * Set by the event manager when a newer discovery replaces this job or the manager is reset.
     */
    public AtomicBoolean canceled = new AtomicBoolean(false);

    public AlexaClientEventPostJob(EventType type, boolean value, String message) {
        eventType = type;
        statusValue = value;
        payload = message;
        responseCode = -1;
        retryDelayMs = 5000L; // Start with 5 sec delay
    }

    public boolean isDiscoveryEvent() {
        return AlexaClientManager.EventType.EVENT_TYPE_DISCOVERY.equals(eventType);
    }

    /**
     * Rebuilds the event from current state instead of resending the old payload, so a status
     * event carries the property's present value. Other non-discovery types do nothing.
     */
    public static class DelayedEventPoster implements Runnable {
        public EventType eventType;

        public DelayedEventPoster(EventType type) {
            eventType = type;
        }

        @Override
        public void run() {
            LogUtils.debug(TAG, "Regenerate event due to LWA authentication error");
            if (EventType.EVENT_TYPE_DISCOVERY.equals(eventType)) {
                AlexaClientDiscoveryEvent.postDiscoveryEvent();
            }
            else {
                AlexaClientEventProperty property = null;
                if (EventType.EVENT_TYPE_STATUS_DOWN_CHANNEL_READY.equals(eventType)) {
                    property = AlexaClientEventManager.statusProperties.get(0);
                }
                else if (EventType.EVENT_TYPE_STATUS_ALEXA_ENABLED.equals(eventType)) {
                    property = AlexaClientEventManager.statusProperties.get(1);
                }
                else if (EventType.EVENT_TYPE_STATUS_VISIBILITY.equals(eventType)) {
                    property = AlexaClientEventManager.statusProperties.get(2);
                }

                if (property != null) {
                    AlexaClientStatusChangedEvent.postEvent(property);
                }
            }
        }
    }

    public final void handleResponseCode() {
        // A responseCode of -1, where no HTTP status was read, falls to the default branch.
        switch (responseCode) {
            case 400:
                LogUtils.error(TAG, "INVALID_RESPONSE_EXCEPTION response from AlexaService, Event:" + eventType);
                errorCount = errorCount + 1;
                break;
            case 401:
            case 403:
                LogUtils.error(TAG, "UNAUTHORIZED_RESPONSE_EXCEPTION response from AlexaService, Event:" + eventType);
                errorCount = errorCount + 1;
                // Refreshes the token, then rebuilds the event 6 s later. A running errorCount of
                // 5 still reposts, while 6 drops the event and resets the counter.
                final AlexaClientManager manager = AlexaClientManager.getInstance();
                ((AlexaClientAuthManager)manager.authManager).refreshAccessToken();
                if (errorCount <= 5) {
                    DelayedEventPoster poster = new DelayedEventPoster(eventType);
                    // Post after 6 secs to get a new token.
                    AlexaClientEventManager.handler.postDelayed(poster, 6000L);
                }
                else {
                    errorCount = 0;
                    LogUtils.error(TAG, "UNAUTHORIZED_RESPONSE_EXCEPTION more than 5 times. Event is dropped.");
                    if (isDiscoveryEvent()) {
                        // Reset discovery posted flag for future retries.
                        AlexaClientEventManager.discoveryPosted.set(false);
                        LogUtils.debug(AlexaClientEventManager.TAG, "Reset to send Discovery event again at next status changed time!");
                    }
                }
                break;
            default:
                LogUtils.error(TAG, ": " + responseCode + " response from AlexaService, Event:" + eventType);
                errorCount = errorCount + 1;
                // Discovery event is retried for every error from the service.
                if (isDiscoveryEvent() || errorCount <= 2) {
                    retryPost();
                }
                else if (errorCount > 2) {
                    errorCount = 0;
                    LogUtils.error(TAG, responseCode + "response for 2 times. StatusChange Event is dropped.");
                }
        }
    }

    /**
     * The delay is random in [0, retryDelayMs). postJobDelayed refuses stale status jobs, and then
     * the back-off is left unchanged.
     */
    public final void retryPost() {
        // Retry after a random delay within the current backoff.
        final boolean posted = AlexaClientEventManager.postJobDelayed(this,
                random.nextInt((int) retryDelayMs));

        // Increase the retry time exponentially for this same event job. If posting fails.
        if (posted)
            retryDelayMs = Math.min(3600000L, retryDelayMs * 2L);
    }

    /**
     * Returns true only when the response body was read without an IOException.
     * HttpURLConnection.getInputStream throws for statuses of 400 and above, which sends control
     * to the error branch with responseCode already set.
     */
    public boolean sendEvent(String url) {

        if (canceled.get()){
            LogUtils.debug(TAG, "Event is canceled, ignoring");
            return false;
        }

        HttpURLConnection connection = null;
        InputStream responseStream = null;
        boolean result = false;
        Log.d(TAG, LogUtils.sanitize("Sending event to " + url));
        responseCode = -1;
        try {
            final URL discoveryUrl = new URL(url);
            // The connection is wrapped with the Firebase performance library's network
            // instrumentation.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(discoveryUrl.openConnection());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);

            final byte[] payloadBytes = payload.getBytes();

            connection.setDoOutput(true);
            // Streaming mode and method are set before getOutputStream opens the connection,
            // because HttpURLConnection rejects these changes after connecting.
            connection.setFixedLengthStreamingMode(payloadBytes.length);
            connection.setRequestMethod("POST");

            setRequestHeaders(connection);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(payloadBytes);
            outputStream.flush();
            outputStream.close();

            responseCode = connection.getResponseCode();
            responseStream = connection.getInputStream();

            if (isDiscoveryEvent()) {
                AlexaClientDiscoveryEventManager.saveDiscoveryState();
            }

            result = true;
            // Reset error count
            errorCount = 0;

            final String message = LogUtils.readStream(responseStream);
            LogUtils.debug(TAG, "HTTP StatusCode:" + responseCode + ", Event:" + eventType + ", Response Message: " + message);
        } catch (final MalformedURLException ex) {
            LogUtils.error(TAG, "MalformedURLException: URL=" + url);
        } catch (ProtocolException ex) {
            LogUtils.error(TAG, "ProtocolException while interfacing with server: " + url + ", Message=" + ex.getMessage());
        } catch (IOException ex) {
            // The error stream carries the service's error body, which is logged before the
            // response code decides on a retry.
            responseStream = connection.getErrorStream();
            logErrorResponse(responseStream, "Error response from server:" + url);
            handleResponseCode();
        } finally {
            try {
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (final IOException ignored) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Logs payload.description or error.message when present. If the JSON does not parse or
     * getString finds no key, the raw body is logged; a failed read logs nothing.
     */
    public final void logErrorResponse(InputStream errorStream, String prefixMessage) {
        try {
            String body = "Can't read response from server side.";
            if (errorStream != null) {
                body = LogUtils.readStream(errorStream);
                try {
                    /*
                     *  Extract the error message from either of the two response payload formats.
                     *  If parsing fails, the entire body is logged.
                     */
                    final JSONObject responseObj = new JSONObject(body);
                    final JSONObject payload = responseObj.optJSONObject("payload");
                    if (payload != null) {
                        body = payload.getString("description");
                    }
                    else  {
                        final JSONObject error = responseObj.optJSONObject("error");
                        if (error != null) {
                            body = error.getString("message");
                        }
                    }
                } catch (JSONException ignored) {
                    // We ignore the exception of this JSON parsing.
                }
            }

            LogUtils.error(TAG, prefixMessage + ", Response Code: " + responseCode
                    + ", Event:" + eventType + ", Response: " + body);
        } catch (IOException ignored) {
            // The error response could not be read.
        }
    }

    /**
     * deviceType falls back to the raw Build.DEVICE when DeviceType has no mapping, and only
     * discovery gets the extra event-type header.
     */
    public final void setRequestHeaders(HttpURLConnection connection) {
        final AlexaClientManager manager = AlexaClientManager.getInstance();
        final String accessToken = ((AlexaClientAuthManager) manager.authManager).accessToken;
        final DeviceType type = DeviceType.fromDevice(Build.DEVICE);

        connection.setRequestProperty("Authorization"
                , "Bearer " + accessToken);
        connection.setRequestProperty("deviceId", Build.SERIAL);
        connection.setRequestProperty("deviceType", type == null ? Build.DEVICE : type.mDeviceTypeAsString);
        connection.setRequestProperty("Content-Type", "application/json");

        connection.setRequestProperty("Content-Length", String.valueOf(payload.length()));

        if (isDiscoveryEvent()) {
            connection.setRequestProperty("x-amz-event-type", "Discovery");
        }
    }
}
