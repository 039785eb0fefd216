/*
 * Central logging hub, reached through a lazily created shared instance. Text messages enter
 * through log(tag, level, msg, params), which drops them when they are below the threshold or
 * empty, and hands the formatting and writing to the Log4jSink's single-thread executor. LogEvent
 * objects travel separately on a PublishSubject, exposed under several EventBus aliases, to sinks
 * attached by tag through subscribe. The constructor attaches the Log4jSink and creates one of
 * each event payload object, held in fields for callers.
 */
package app.analytics;

import rx.Subscriber;
import rx.Subscription;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.context.EventContext;
import com.symerex.client.connect.core.log.event.context.UserInfo;
import com.symerex.client.connect.core.log.event.payload.AppLaunchInfo;
import com.symerex.client.connect.core.log.event.payload.BufferingInfo;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.MediaInfo;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.log.event.payload.PinInfo;
import com.symerex.client.connect.core.log.event.payload.ScreenViewInfo;
import com.symerex.client.connect.core.log.event.payload.SearchInfo;
import com.symerex.client.connect.core.log.event.payload.UpgradeInfo;
import com.symerex.client.connect.core.log.event.payload.error.ErrorDevInfo;
import com.symerex.client.connect.core.log.event.payload.error.ErrorInfo;

import d.a.a.a.b.logging.sink.CountlySink;
import d.a.a.a.b.logging.sink.Log4jSink;
import d.a.a.a.b.logging.sink.LogEventObserver;

import app.track.model.StringUtils;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.UserData;

import rx.subjects.PublishSubject;

public class RemoteLogHub {

    public static RemoteLogHub instance;
    public final Log4jSink logSink;

    public boolean enabled = false;

    /**
     * setUserId does nothing while this is null.
     */
    public CountlySink countlySink;

    /**
     * Threshold for log(): a message passes only when its level's ordinal is not below this
     * level's ordinal.
     */
    public EventConstants.LogLevel logLevel = EventConstants.LogLevel.VERBOSE;
    /**
     * Events reach only observers that are subscribed at the moment the events are emitted.
     */
    public final PublishSubject<LogEvent> eventSubject;
    // Views of eventSubject under the names callers use.
    public final EventBus eventBus;
    public final EventBus eventLogger;
    public final EventBus eventTracker;
    public final EventBus events;

    // To unsubscribe log sink during runtime
    public Map<String, Subscription> subscriptions;

    public EventContext eventContext;
    public ContentInfo contentInfo;
    public MediaInfo mediaInfo;
    public MediaStats mediaStats;
    public BufferingInfo bufferingInfo;
    public BufferingInfo seekBufferingInfo;
    public UpgradeInfo upgradeInfo;
    public ScreenViewInfo screenViewInfo;
    public NavigationInfo navigationInfo;
    public ErrorDevInfo errorDevInfo;
    public ErrorInfo errorInfo;
    public AppLaunchInfo appLaunchInfo;
    public PinInfo pinInfo;
    public SearchInfo searchInfo;

    /**
     * Creates the hub on the first call and returns that same object on every later call.
     */
    public static RemoteLogHub getInstance() {
        if (instance == null) {
            instance = new RemoteLogHub();
        }
        return instance;
    }

    // Name used by the start-up tasks for the same shared hub.
    public static RemoteLogHub getLog() {
        return getInstance();
    }

    /**
     * Each call builds a new adapter that logs every message on the shared hub under the
     * PLAYBACKSEQUENCE tag at VERBOSE.
     */
    public static PlaybackLogger playbackLogger() {
        return new PlaybackLogger() {
            public void log(String msg) {
                RemoteLogHub.getInstance().log("PLAYBACKSEQUENCE", EventConstants.LogLevel.VERBOSE, msg);
            }
        };
    }

    public RemoteLogHub() {
        // Initialize log event payload helper objects
        eventContext = new EventContext();
        contentInfo = new ContentInfo();
        mediaInfo = new MediaInfo();
        mediaStats = new MediaStats();
        bufferingInfo = new BufferingInfo();
        seekBufferingInfo = new BufferingInfo();
        upgradeInfo = new UpgradeInfo();
        screenViewInfo = new ScreenViewInfo();
        navigationInfo = new NavigationInfo();
        errorDevInfo = new ErrorDevInfo();
        errorInfo = new ErrorInfo();
        pinInfo = new PinInfo();
        searchInfo = new SearchInfo();
        new UserInfo();
        appLaunchInfo = new AppLaunchInfo();

        logSink = new Log4jSink();
        eventSubject = PublishSubject.create(); // Not Replay Subject
        eventBus = new EventBus(eventSubject);
        eventLogger = eventBus;
        eventTracker = eventBus;
        events = eventBus;
        // The map must exist before the subscribe call below, which stores the Log4j sink's
        // subscription under Log4jSink.tag.
        subscriptions = new HashMap<>();
        subscribe(Log4jSink.tag, logSink);
    }

    public void subscribe(final String tag, LogEventObserver o) {
        // Subscribes unless the tag already maps to a live subscription, so a second call with the
        // same tag is ignored while the first is active; an unsubscribed entry is replaced.
        if (!(subscriptions.containsKey(tag) && !subscriptions.get(tag).isUnsubscribed())) {
            Subscription subscription;
            // Observers already of type Subscriber are subscribed directly; others are wrapped first.
            if (o instanceof Subscriber) {
                subscription = eventSubject.subscribe((Subscriber) o);
            } else {
                // Null reaches this branch because instanceof is false for null, so it is rejected
                // here.
                if (o == null) {
                    throw new NullPointerException("observer is null");
                }
                subscription = eventSubject.subscribe(o);
            }
            subscriptions.put(tag, subscription);
        }

    }

    /**
     * d, logDebug, debug and the tag-message-params log overload all log at DEBUG, as does
     * logMessage without params.
     */
    public void d(final String tag, final String msg, Object... params) {
        log(tag, EventConstants.LogLevel.DEBUG, msg, params);
    }

    public void logDebug(final String tag, final String msg, Object... params) {
        log(tag, EventConstants.LogLevel.DEBUG, msg, params);
    }

    public void debug(final String tag, final String msg, Object... params) {
        log(tag, EventConstants.LogLevel.DEBUG, msg, params);
    }

    public void logMessage(final String tag, final String msg) {
        log(tag, EventConstants.LogLevel.DEBUG, msg);
    }

    public void log(final String tag, final String msg, Object... params) {
        log(tag, EventConstants.LogLevel.DEBUG, msg, params);
    }

    // Names callers use for log(tag, level, msg, params).
    public void logAtLevel(final String tag, EventConstants.LogLevel level, final String msg,
            Object... params) {
        log(tag, level, msg, params);
    }

    public void lazylog(final String tag, EventConstants.LogLevel level, final String msg,
            Object... params) {
        log(tag, level, msg, params);
    }

    public void logWithLevel(final String tag, EventConstants.LogLevel level, final String msg,
            Object... params) {
        log(tag, level, msg, params);
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    /**
     * Only these messages go to logSink directly; LogEvents published on eventSubject take the
     * subscription path instead.
     */
    public final void log(final String tag, EventConstants.LogLevel level, final String msg,
            Object... params) {
        // The threshold is read from the shared instance, so every hub object filters by the same
        // level.
        if (RemoteLogHub.getInstance().logLevel.ordinal() > level.ordinal())
            return;

        // Empty or null messages are dropped before any work is queued.
        if (StringUtils.isNotEmpty((CharSequence) msg)) {
            // The thread name is taken here, before the message is handed to the sink's executor
            final String threadName = Thread.currentThread().getName();
            // Running on the sink's single thread keeps messages in call order and moves
            // formatting and the log4j call off the caller.
            logSink.executor.execute(() -> logSink.log(tag, level, threadName, msg, params));
        }
    }

    public void setUserId(String userId) {
        // Countly custom data is set only when a Countly sink exists and the id is non-empty; the
        // id goes under external_user_id and is then saved.
        if (countlySink != null) {
            if (StringUtils.isNotEmpty((CharSequence) userId)) {
                HashMap<String, String> customData = new HashMap<>();
                customData.put("external_user_id", userId);
                UserData.setCustomData(customData);
                Countly.userData.save();
            }
        }
    }
    /**
     * Single-method callback for playback messages, implemented by playbackLogger().
     */
    public interface PlaybackLogger {
        void log(String msg);
    }
}
