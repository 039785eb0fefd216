/*
 * Polls an alerts service on a repeating timer for one FIPS code and hands each alert it receives
 * to a subclass. startPolling builds one Rx chain: the subclass's createRxV1DelayObservable runs
 * first, then idlePollObservable ticks with a spacing taken from pollDelaySecs, and each tick
 * calls eas.getAlerts and passes non-null alerts to buildAlertObservable. pollDelaySecs is shared
 * by the timer function, startPolling and every poll call, which reload it from client config.
 * subscription holds the running chain so stopPolling can cancel it. reportAlert sends the
 * analytics and event-log records for one alert.
 */
package app.eas.poll;

import android.os.Looper;

import app.analytics.RemoteLogHub;
import app.data.rx.TimerProducer;
import d.a.a.a.b.analytics.Analytics;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.eas.rest.EAS;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.alert.EmergencyAlertEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import java.util.concurrent.TimeUnit;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * This class is responsible for timed polling of alerts.
 */
public abstract class EasAlertPoller {

    public final EAS eas;
    public final ClientConfig clientConfig;
    public final ProfileManager profileManager;
    /**
     * Handle on the running poll chain, or null when not polling; only the two synchronized
     * methods set it.
     */
    public Subscription subscription;
    //pollDelaySecs is the poll delay seconds used during each iteration. Its value is updated after an API gets called
    public long pollDelaySecs;
    public final Observable<Long> idlePollObservable; //allows to fire observable for every delay seconds

    public EasAlertPoller(EAS eas, ClientConfig clientConfig, ProfileManager profileManager) {
        // Reads the field when called, not when the constructor runs, so a delay reloaded after an
        // API call is seen by any later call from TimerProducer.
        Func1<Long, Long> poller = aLong -> {
            RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.DEBUG, "next poll delay for EAS {} seconds", pollDelaySecs);
            return pollDelaySecs;
        };
        idlePollObservable = Observable.create(new TimerProducer(Schedulers.io(), poller, TimeUnit.SECONDS))
            .subscribeOn(Schedulers.io());
        this.eas = eas;
        this.clientConfig = clientConfig;
        this.profileManager = profileManager;
    }

    /**
     * Starts polling for alerts for the given fips code, if the feature flag allows it.
     */
    public synchronized void startPolling(String fipsCode) {

        // Rejects an empty code before any state changes, so a bad call leaves a running poll
        // untouched.
        if(StringUtils.isEmpty(fipsCode)) {
            throw new IllegalArgumentException("fipscode required to poll alerts");
        }

        // Looper.myLooper() is null on a thread without a looper, so every thread but the main one
        // fails here.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new AssertionError("Must call on main thread");
        }

        // With the flag off the method returns before stopPolling, so an earlier subscription
        // keeps running.
        if (!FeatureFlags.INSTANCE.getEnableEAS()) {
            RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.DEBUG, "per feature flag, NOT listening to EAS alerts");
            return;
        }

        RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.DEBUG, "per feature flag, listening to EAS alerts");

        // Cancels any earlier chain first, so calling again, even with another code, leaves one
        // poll from this object running.
        stopPolling(); // do not allow two subscriptions at once

        pollDelaySecs = clientConfig.getInt("eas_default_poll_period_secs");

        // Ticks only start once createRxV1DelayObservable completes; if that Completable errors,
        // no ticks follow.
        subscription = createRxV1DelayObservable()
                .andThen(idlePollObservable)
                .flatMapCompletable(aLong -> {

                    RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.VERBOSE, "poll iteration {}", aLong);

                    // onErrorResumeNext with EmptyErrorResolver turns a failed getAlerts call into
                    // a completed iteration, so the error is logged by doOnError and the timer
                    // keeps ticking instead of ending the whole subscription.
                    return Completable.fromObservable(
                                    eas.getAlerts(fipsCode)
                                        .doOnSubscribe(() -> {
                                            RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.VERBOSE, "getAlerts for fipsCode {} at time {}", fipsCode,
                                                    TimeUtil.serverNowMillis());
                                        })
                                        .doOnEach(notification -> {
                                            final String DEFULT_POLL_DELAY_SECONDS="eas_default_poll_period_secs";
                                            // Runs on success and on error alike, so every call
                                            // reloads the delay from config before the next tick.
                                            pollDelaySecs = clientConfig.getInt(DEFULT_POLL_DELAY_SECONDS);
                                        })
                                        .toObservable()
                                        .doOnNext(alert -> {
                                            if(alert != null) {
                                                // The subclass's Completable is subscribed on its
                                                // own and not joined into the poll chain, so its
                                                // errors do not reach the poll and stopPolling does
                                                // not cancel it.
                                                buildAlertObservable(alert, fipsCode).subscribe();
                                            } else {
                                                RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.ERROR, "got null alert!");
                                            }
                                        })
                                        .doOnError(t -> {
                                            RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.ERROR, "error {} while polling for alert: {}", t, StringUtils.getStackTraceString(t));
                                        })
                            )
                            .onErrorResumeNext(EmptyErrorResolver.INSTANCE);
                })
        .doOnSubscribe(() -> {
            RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.DEBUG, "subscribing to alerts");
        })
        .doOnUnsubscribe(() -> {
            RemoteLogHub.getInstance().log("EASAlertListener", EventConstants.LogLevel.DEBUG, "unsubscribing from alerts");
        })
        .subscribe();
    }
    /**
     * Does nothing when idle; clearing the field lets a repeated call skip the unsubscribe.
     */
    public synchronized void stopPolling(){
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * alert must be non-null, as its fields are read unchecked. With hideMessage true the message
     * goes out as an empty string; a null event code or message also becomes empty, and the two
     * times are sent as their millisecond values in decimal.
     */
    public void reportAlert(Alert alert, String fipsCode, boolean hideMessage){
        String message = hideMessage ? "" : alert.alert_message;
        Analytics.trackAlert(alert.event_code != null ? alert.event_code : "",
        fipsCode,
        message != null ? message : "",
        String.valueOf(alert.origination_time_in_millis),
        String.valueOf(alert.expiration_time_in_millis));

        String alertId = alert.alert_id;
        // When analytics is off only a warning is logged; the EmergencyAlertEvent below is emitted
        // either way.
        if (!Analytics.analyticsEnabled) {
            RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
        } else {
            HitBuilders.HitBuilder builder = Analytics.createEventBuilder("Notification", "Emergency Alert").setLabel(alertId);
            Analytics.commonInfo.apply(builder);
            Analytics.deviceInfo.apply(builder);
            Analytics.locationInfo.apply(builder);
            Analytics.tracker.send(builder.build());
        }
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        EmergencyAlertEvent event = new EmergencyAlertEvent();
        logHub.eventSubject.onNext(event);
    }

    /**
     * This is the subscription. Do whatever you need to do when a new alert comes in.
     *
     * @param alert    The alert that we are responding to.
     * @param fipsCode The fips code the alert was polled for.
     * @return Return a completable.
     */
    public abstract Completable buildAlertObservable(final Alert alert, final String fipsCode);

    /**
     * Creates the delay that precedes the polling. Each implementation must provide it.
     *
     * @return a completable after whose completion the polling starts.
     */
    public abstract Completable createRxV1DelayObservable();
}
