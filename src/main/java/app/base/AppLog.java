package app.base;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;

/**
 * Static entry points that send app events to the analytics tracker.
 */
public final class AppLog {

    private AppLog() {
    }

    /**
     * Sends a plain event with the common and device dimensions. Nothing is sent while analytics
     * is disabled.
     */
    public static void trackEvent(String category, String action) {
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
            return;
        }
        HitBuilders.EventBuilder builder = Analytics.createEventBuilder(category, action);
        Analytics.deviceInfo.apply(builder);
        Analytics.commonInfo.apply(builder);
        Analytics.tracker.send(builder.build());
    }
}
