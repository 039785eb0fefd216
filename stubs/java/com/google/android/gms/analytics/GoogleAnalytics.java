/*
 * Stand-in for GoogleAnalytics of Google Analytics for Android (play-services-analytics-impl),
 * which no package registry serves. Only what this app calls, written from its call sites.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The process-wide entry point that makes trackers.
 */
public final class GoogleAnalytics {
    private static final String TAG = "GAv4";
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Makes a tracker from an XML configuration resource: its tracking id is the text of the
     * string resource named ga_trackingId, or null when the file has none.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            String name = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && trackingId == null) {
                if (event == XmlPullParser.START_TAG) {
                    name = "string".equals(parser.getName()) ? parser.getAttributeValue(null, "name") : null;
                } else if (event == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    trackingId = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "Cannot read the tracker configuration: " + e.getMessage());
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
