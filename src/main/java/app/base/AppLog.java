package app.base;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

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

    /**
     * Shared instance for callers that log through an object.
     */
    public static final AppLog instance = new AppLog();

    /**
     * Sets a session dimension, for example 13 with the network name of a network page. Nothing is
     * set while analytics is disabled.
     */
    public void log(int dimension, String value) {
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
            return;
        }
        Analytics.sessionInfo.setDimension(dimension, value);
    }

    /**
     * Fills the event of a selected tile; same arguments as
     * {@link Analytics#initAnalyticsEventDetailed}.
     */
    public static void logTileSelection(String category, String action, Integer sectionIndex,
            String position, String section, ContentData content, String refId,
            String subscriptionType, String purchaseType, String searchPosition,
            String searchQuery, String searchRefId) {
        Analytics.initAnalyticsEventDetailed(category, action, sectionIndex, position, section, content,
                refId, subscriptionType, purchaseType, searchPosition, searchQuery, searchRefId);
    }

    /**
     * Fills the content dimensions of the selected tile.
     */
    public static void logTileContent(ContentData content) {
        Analytics.trackContentTile(content);
    }

    /**
     * Sends the detail page selection filled by the two calls above.
     */
    public static void sendUpdate() {
        Analytics.trackDetailPageSelected();
    }

    /**
     * Fills the content dimensions of the content a details page shows.
     */
    public static void logDetailsContent(ContentData content) {
        Analytics.initContentWithMediaClass(content);
    }

    /**
     * Fills the recording dimensions of a details page opened for a recording. An id with no stored
     * recording sets nothing.
     */
    public static void logRecordingInfo(String recordingId, boolean downloaded, String downloadInfo, String preroll) {
        Recording recording = RecordingManager.INSTANCE.getRecordingById(recordingId);
        if (recording != null) {
            Analytics.initRecordingInfo(recording, preroll);
        }
    }
}
