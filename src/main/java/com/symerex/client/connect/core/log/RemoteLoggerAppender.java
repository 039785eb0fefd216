/*
 * Feeds log4j events into RemoteLogger. The constructor reads the token and endpoint URLs from
 * string resources and the flags and sizes from client config, then configures and builds the
 * shared RemoteLogger. append filters events by category and by the levels RemoteLoggingManager
 * allows, prefixes the thread name, and passes the text with the global fields to the matching
 * RemoteLogger level method. close triggers a final upload off the caller's thread.
 */
package com.symerex.client.connect.core.log;

import android.content.Context;

import app.base.AppServices;
import app.base.AppStrings;
import app.base.BoolResources;
import app.di.AppComponent.RestClientComponent;
import app.analytics.RemoteLogHub;

import org.apache.log4j.AppenderSkeleton;

import rx.Completable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import rx.schedulers.Schedulers;

/**
 * Log4j appender to log to loggly.com
 */
public class RemoteLoggerAppender extends AppenderSkeleton {

    public static final String tag = RemoteLoggerAppender.class.getSimpleName();
    /**
     * Used only while no remote logging config is loaded, and compared to category names exactly,
     * case included.
     */
    public static final Set<String> ignoredCategories = new HashSet<String>() {{
        add("Analytics");
        add("ClientConfig");
        add("ConsoleLogger");
        add("CountlyLogger");
        add("EASAlertListener");
        add("EpgDataLoader");
        add("GreenDaoLookup");
        add("LoadingFragment");
        add("MenuRowPresenter");
        add("MobiLog");
        add("MobiVisualSeekProvider");
        add("MultiSectionLoader");
        add("PlaybackAuthenticator");
        add("PlaybackOverlayFragment");
        add("ServerClock");
        add("TVMainActivity");
        add("VideoEngagementTask");
        add("VisualSeekListener");
        add("com.symerex.client.config.ClientConfig");
        add("com.symerex.client.personalization.UserPrefsModel");
        add("com.symerex.client.vending.offers.OffersDataSourceImpl");
        add("com.pusher.client.connection.websocket.WebSocketConnection");
    }};

    public RemoteLoggerAppender(Context context) {
        name = tag;
        String token = context.getString(AppStrings.loggly_token);
        String logglyUrl = context.getString(AppStrings.loggly_server_url);
        // The {carrierproductversion} placeholder in the ELK URL is replaced with the version from
        // the REST settings.
        String elkUrl = context.getString(AppStrings.elk_url).replace("{carrierproductversion}",
                ((RestClientComponent) AppManager.restClientComponent).restSettingsProvider.get().getCarrierProductVersion());

        int maxLogBytes = 500000;
        // initialize a remote logger client
        RemoteLogger.Builder builder = RemoteLogger.getInstance(context, token);
        // Loggly needs both the resource flag and the client-config flag. These settings take
        // effect only if build has not yet created the RemoteLogger; otherwise build returns the
        // existing one unchanged.
        builder.logglyEnabled = context.getResources().getBoolean(BoolResources.enable_loggly) && AppServices.getClientConfig().getBoolean("enable_loggly_logging");
        builder.elkEnabled = AppServices.getClientConfig().getBoolean("enable_elk_logging");
        builder.logglyUrl = logglyUrl;
        builder.elkUrl = elkUrl;

        int batchSize = ((RestClientComponent) AppManager.restClientComponent).getClientConfig().getInt("logging_batch_size");
        // A config value of 0 or below, such as an unset key, falls back to 1000 records here and
        // to 60 seconds for the flush interval below.
        batchSize = (batchSize > 0) ? batchSize : 1000;
        builder.batchSize = batchSize;

        int flushDurationSecs = ((RestClientComponent) AppManager.restClientComponent).getClientConfig().getInt("logging_flush_duration_secs");
        flushDurationSecs = (flushDurationSecs > 0) ? flushDurationSecs : 60; // every 1 min
        builder.flushIntervalSecs = flushDurationSecs;
        builder.maxLogBytes = maxLogBytes;

        builder.build();
    }

    @Override
    public void append(LoggingEvent event) {
        RemoteLoggingManager logger = RemoteLoggingManager.INSTANCE;
        // Once a remote config exists, its exclusion list fully replaces the built-in list.
        // Category names are lowercased before the lookup.
        if (RemoteLoggingManager.remoteLoggingConfig != null) {
            // categories named in the remote exclusion list are matched in lower case
            RemoteLoggingConfigData.RemoteLoggingConfig config = RemoteLoggingManager.remoteLoggingConfig;
            if (config != null && config.exclusion_list != null
                    && config.exclusion_list.contains(event.categoryName.toLowerCase())) {
                return;
            }
        } else if (ignoredCategories.contains(event.categoryName)) {
            return;
        }

        // For example, a message "loaded" on thread "main" becomes "main thread - loaded".
        StringBuilder sb = new StringBuilder();
        sb.append(event.getThreadName()).append(" thread - ");
        Object msg = event.getMessage();
        sb.append(msg);
        msg = sb.toString();

        // A copy taken per event, so later changes to globalFields do not reach records already
        // queued.
        Map<String, Object> baseProperties = Collections.unmodifiableMap(new HashMap<>(RemoteLoggingManager.globalFields));
        // FATAL and any other levels reach the default branch and are not sent. log4j WARN is sent
        // with RemoteLogger's "warning" level string.
        switch (event.getLevel().toInt()) {
            case Level.TRACE_INT:
                if (logger.shouldLog(RemoteLoggingConfigData.LogLevel.trace)) {
                    RemoteLogger.trace(event.categoryName, msg, baseProperties);
                }
                break;
            case Level.DEBUG_INT:
                if (logger.shouldLog(RemoteLoggingConfigData.LogLevel.debug)) {
                    RemoteLogger.debug(event.categoryName, msg, baseProperties);
                }
                break;
            case Level.INFO_INT:
                if (logger.shouldLog(RemoteLoggingConfigData.LogLevel.info)) {
                    RemoteLogger.info(event.categoryName, msg, baseProperties);
                }
                break;
            case Level.WARN_INT:
                if (logger.shouldLog(RemoteLoggingConfigData.LogLevel.warn)) {
                    RemoteLogger.warning(event.categoryName, msg, baseProperties);
                }
                break;
            case Level.ERROR_INT:
                if (logger.shouldLog(RemoteLoggingConfigData.LogLevel.error)) {
                    RemoteLogger.error(event.categoryName, msg, baseProperties);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void close() {
        // forceUpload blocks on join, so it runs on the io scheduler. Errors are reported through
        // RemoteLogHub and then completed by onErrorComplete, so the subscription ends without an
        // error.
        Completable.fromAction(RemoteLogger::forceUpload).doOnError((rx.functions.Action1<Throwable>) error ->
                RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.ERROR,
                        "Error while forcing an upload of all log messages that have not yet been uploaded. : {}",
                        new Object[]{error})).onErrorComplete().subscribeOn(Schedulers.io()).subscribe();
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
