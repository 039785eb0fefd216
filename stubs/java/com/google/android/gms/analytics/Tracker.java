/*
 * Stand-in for Tracker of Google Analytics for Android (play-services-analytics-impl), which no
 * package registry serves. Only what this app calls, written from its call sites. The analytics
 * service is not rebuilt: hits are kept in a list on the device and written to the verbose log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";
    /** Only the newest hits are kept, so the list does not grow without end. */
    private static final int MAX_HITS = 200;

    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    /**
     * Sets a parameter that every later hit carries; a null value removes it.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /**
     * Records a hit: the tracker's parameters overlaid with the hit's own.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> record = new HashMap<>(params);
        record.putAll(hit);
        record.put("&ate", advertisingIdCollection ? "1" : "0");
        hits.add(record);
        if (hits.size() > MAX_HITS) {
            hits.remove(0);
        }
        Log.v(TAG, "Hit: " + record);
    }
}
