/*
 * Sink that records each LogEvent with Countly: handle runs on the inherited single-thread
 * executor, logs the event name and payload map at VERBOSE, then records one occurrence with that
 * map as segmentation.
 */
package d.a.a.a.b.logging.sink;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.Map;

import ly.count.android.sdk.Countly;

public class CountlySink extends AsyncLogSink {

    public static final String tag = "d";

    @Override
    public void handle(LogEvent logEvent) {
        final Map map = logEvent.mPayload.mPayloadContainer;
        RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.VERBOSE, logEvent.mEventName+" : "+map);
        Countly.sharedInstance().recordEvent(logEvent.mEventName, map, 1);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Stream errors are logged at ERROR under this sink's tag.
        RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.ERROR, "Countly logging error", e.getMessage());

    }
}
