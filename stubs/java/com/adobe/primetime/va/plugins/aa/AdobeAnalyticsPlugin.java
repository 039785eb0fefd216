/*
 * Stand-in for AdobeAnalyticsPlugin of the Adobe media heartbeat SDK (com.adobe.primetime), which
 * no package registry serves. Only what this app calls, written from its call sites: the app's
 * value providers (app.analytics.providers) read the fields below, whose short names are the
 * ones those callers use.
 */
package com.adobe.primetime.va.plugins.aa;

import app.analytics.providers.PlayerInfo;

import com.adobe.primetime.core.plugin.IPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics module of the media tracker. It holds the context data of the three metadata
 * domains and the player info that the value providers read.
 */
public class AdobeAnalyticsPlugin implements IPlugin {
    public static final String NAME = "adobe-analytics";

    /**
     * Metadata domains, in the order of the maps i, j and k.
     */
    public enum Domain {
        video,
        ad,
        chapter
    }

    /**
     * Reports the state of the analytics SDK as text.
     */
    public static class SdkState {
        private final String state;

        public SdkState(String state) {
            this.state = state;
        }

        public String a() {
            return state;
        }
    }

    /** SDK state; the providers refuse to answer while it is null. */
    public SdkState q;
    /** Context data of the video domain. */
    public Map<String, Object> i = new HashMap<>();
    /** Context data of the ad domain. */
    public Map<String, Object> j = new HashMap<>();
    /** Context data of the chapter domain. */
    public Map<String, Object> k = new HashMap<>();
    /** The player the module reports for. */
    public PlayerInfo p;

    @Override
    public String getName() {
        return NAME;
    }
}
