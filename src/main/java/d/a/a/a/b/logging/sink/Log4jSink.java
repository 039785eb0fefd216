/*
 * Log4j sink used by RemoteLogHub for plain text messages. The hub queues calls to log on the
 * inherited single-thread executor, and logMessage formats the message, prefixes the thread name
 * and writes it to the log4j logger named by the tag at the mapped level. On a stream error the
 * sink drops its own subscription from the hub.
 */
package d.a.a.a.b.logging.sink;

import android.util.Log;

import app.analytics.LogEvent;
import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import org.apache.log4j.Logger;

import rx.Subscription;

import com.symerex.client.connect.core.log.event.EventConstants;

import org.apache.log4j.Level;

/**
 * Log4j sink implementing LogEventObserver interface
 */

public class Log4jSink extends AsyncLogSink {

    public static final String tag = "c";
    public static final String canonicalName = RemoteLogHub.class.getCanonicalName();

    @Override
    public void handle(LogEvent logEvent) {
    }

    @Override
    public void onCompleted() {

    }

    /**
     * Unsubscribes and removes the entry under Log4jSink.tag so later events are not delivered
     * here; an absent entry is left alone.
     */
    @Override
    public void onError(Throwable e) {
        Log.e(tag, "Exception during logging :" + e.toString());
        RemoteLogHub hub = RemoteLogHub.getInstance();
        if (hub.subscriptions.containsKey(Log4jSink.tag)) {
            Subscription s = hub.subscriptions.get(Log4jSink.tag);
            if (s != null && !s.isUnsubscribed())
                s.unsubscribe();
            hub.subscriptions.remove(Log4jSink.tag);
        }
    }

    public void log(final String tag, final EventConstants.LogLevel level, final String threadName, final String message,
                    Object[] params){
        logMessage(tag, level, threadName, message, params);
    }

    public final void logMessage(final String tag, final EventConstants.LogLevel level, final String threadName, final String message, final Object... params) {
        // No params or a null first param leave the message as is; with "{}" it goes to
        // arrayFormat, otherwise String.format, e.g. "took %d ms" with [12] gives "took 12 ms".
        String logMessage = StringUtils.isNotEmpty((CharSequence)message)
                ? ((params != null) && (params.length > 0 && params[0] != null)) ? message.contains("{}") ? StringUtils.arrayFormat(message, params).message
                : String.format(message, params) : message
                : null;
        logMessage = "Thread: [" + threadName + "] - " + logMessage;
        try {
            if (StringUtils.isNotEmpty((CharSequence)logMessage)) {
                // VERBOSE maps to TRACE and any unmatched level to DEBUG; canonicalName is passed
                // as the caller class so log4j locates the call.
                Logger.getLogger(tag).log(canonicalName, level == EventConstants.LogLevel.VERBOSE ? Level.TRACE :
                        level == EventConstants.LogLevel.DEBUG ? Level.DEBUG :
                                level == EventConstants.LogLevel.INFO ? Level.INFO :
                                        level == EventConstants.LogLevel.WARN ? Level.WARN :
                                                level == EventConstants.LogLevel.ERROR ? Level.ERROR : Level.DEBUG, logMessage, null);
            }
        }
        catch (Exception e) {
            Log.e(tag, "Exception during logging :" + e.toString());
        }
    }
}
