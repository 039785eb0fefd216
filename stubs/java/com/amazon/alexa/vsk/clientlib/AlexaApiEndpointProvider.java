/*
 * Stand-in for AlexaApiEndpointProvider of the Alexa Video Skill Kit client library
 * (com.amazon.alexa.vsk.clientlib), whose other classes are in the app's tree; this one is not, and
 * no package registry serves the library. Only what this app calls, written from its call sites.
 * The endpoint lookup service is not rebuilt: the provider answers the North American event
 * gateway. The auth manager is taken as Object so that this file does not depend on the tree's
 * classes.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.SharedPreferences;

/**
 * Says where events go, and whether that differs from the gateway given out before (a realm
 * change), which the event manager answers by sending discovery again.
 */
public class AlexaApiEndpointProvider {
    public static final String DEFAULT_BASE_URL = "https://api.amazonalexa.com";
    private static final String KEY_LAST_BASE_URL = "LastAlexaApiEndpointBaseUrl";

    public static class AlexaApiEndpointResult {
        /** The gateway, or null when none is known; then the event waits delayMs. */
        public final AlexaApiEndpoint endpoint;
        public final boolean realmChanged;
        public final long delayMs;

        public AlexaApiEndpointResult(AlexaApiEndpoint endpoint, boolean realmChanged, long delayMs) {
            this.endpoint = endpoint;
            this.realmChanged = realmChanged;
            this.delayMs = delayMs;
        }
    }

    private final Object authManager;
    private final SharedPreferences preferences;

    public AlexaApiEndpointProvider(Object authManager, SharedPreferences preferences) {
        this.authManager = authManager;
        this.preferences = preferences;
    }

    /**
     * The gateway given out last is kept in the preferences, so a change is seen once, also
     * across restarts; the first answer is never a change.
     */
    public synchronized AlexaApiEndpointResult getEndpoint() {
        String baseUrl = DEFAULT_BASE_URL;
        String lastBaseUrl = preferences.getString(KEY_LAST_BASE_URL, "");
        boolean realmChanged = !lastBaseUrl.isEmpty() && !lastBaseUrl.equals(baseUrl);
        if (!lastBaseUrl.equals(baseUrl)) {
            preferences.edit().putString(KEY_LAST_BASE_URL, baseUrl).apply();
        }
        return new AlexaApiEndpointResult(new AlexaApiEndpoint(baseUrl), realmChanged, 0L);
    }
}
