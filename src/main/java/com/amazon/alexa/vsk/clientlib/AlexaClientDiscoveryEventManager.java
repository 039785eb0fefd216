/*
 * Remembers in SharedPreferences when discovery was last posted, together with the capabilities
 * hash and application instance id at that moment, so isDiscoveryCached can tell whether a new
 * post is needed. saveDiscoveryState records those values, and skipDiscoveryForTesting marks
 * discovery as posted when the test flag is set.
 */
package com.amazon.alexa.vsk.clientlib;

import android.content.SharedPreferences;

import common.logging.ClientLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class AlexaClientDiscoveryEventManager {
    public static AtomicBoolean discoveryPosted = new AtomicBoolean(false);

    public static boolean isDiscoveryCached() {
        long relativeTimeInMs = System.currentTimeMillis();
        SharedPreferences sharedPref = AlexaClientManager.getInstance().preferences;
        long cachedTimeInMs = sharedPref.getLong("DiscoveryEventPostTime", 0L);
        ClientLog.debug("AlexaClientDiscoveryEventManager", new StringBuilder("CachedLastDiscoveryPostedTime:").append(cachedTimeInMs).append(" diff: ").append(relativeTimeInMs - cachedTimeInMs).toString());
        // The cache counts only if a time was saved, the wall clock is not earlier than that time,
        // and the time is at most 604800000 ms (7 days) old; a post 3 days ago passes, while one 8
        // days ago or a clock set back fails.
        if (cachedTimeInMs != 0 && relativeTimeInMs >= cachedTimeInMs && relativeTimeInMs - cachedTimeInMs <= 604800000) {
            String capabilitiesHash = sharedPref.getString("DiscoveryEventCapabilitiesHash", "");
            ClientLog.debug("AlexaClientDiscoveryEventManager", new StringBuilder("CachedLastDiscoveryCapabilitiesHash:").append(capabilitiesHash).append(" vs ").append(AlexaClientManager.capabilitiesHash).toString());
            if (!capabilitiesHash.equals(AlexaClientManager.capabilitiesHash)) {
                return false;
            }
            String cachedInstanceId = sharedPref.getString("LastApplicationInstanceId", "");
            // Both the capabilities hash and the instance id must match the saved values, so a
            // change to either forces a new post.
            return AlexaClientManager.AlexaClientManagerHolder.instance.applicationInstanceId.equals(cachedInstanceId);
        }
        return false;
    }

    public static boolean skipDiscoveryForTesting() {
        if (AlexaClientManager.isFlagEnabled("skipDiscoveryEventForTesting")) {
            ClientLog.debug("AlexaClientDiscoveryEventManager", "Skipping Discovery event for testing.");
            discoveryPosted.set(true);
            return true;
        }
        return false;
    }

    public static void saveDiscoveryState() {
        discoveryPosted.set(true);
        AlexaClientManager alexaClientManager = AlexaClientManager.getInstance();
        SharedPreferences.Editor editor = alexaClientManager.preferences.edit();
        editor.putLong("DiscoveryEventPostTime", System.currentTimeMillis());
        editor.putString("DiscoveryEventCapabilitiesHash", AlexaClientManager.capabilitiesHash);
        editor.putString("LastApplicationInstanceId", AlexaClientManager.AlexaClientManagerHolder.instance.applicationInstanceId);
        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }
}
