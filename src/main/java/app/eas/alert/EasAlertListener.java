/*
 * Polls for emergency alerts through the inherited poller and turns each alert into a Completable
 * that acts on the TV UI. The constructor passes the EAS REST service, the client config and the
 * profile manager to the superclass, then gathers the playback, lineup, preference and HTTP
 * helpers. buildAlertObservable branches on the event code. An EAN code force-tunes the region's
 * configured channel, and an empty code only stops forced content. Any other code stops forced
 * content, fetches the alert audio and pushes an AlertFragment once per alert id. The static
 * tvEasActive flag records whether a forced tune is in effect.
 */
package app.eas.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Single;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.eas.rest.EAS;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.MobiRestSettings;

import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.UiFragmentInterface;
import app.channel.switching.PlaybackHelper;
import app.channel.switching.WaitForLoadingAction;
import app.base.AppServices;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgManager;
import app.content.Preferences;
import app.analytics.RemoteLogHub;
import app.di.AppComponent;
import app.eas.poll.EasAlertPoller;
import app.track.model.StringUtils;

import java.io.File;
import java.net.URL;

import rx.Emitter;
import rx.schedulers.Schedulers;

public class EasAlertListener extends EasAlertPoller {
    /**
     * Static, so it is shared by all instances. It is set true only after an EAN force tune is
     * posted, and it is cleared by stopPolling and by every non-EAN branch.
     */
    public static boolean tvEasActive = false;

    public final Context context;
    public final PlaybackState alertHandler;
    public final UiFragmentInterface mainPresenter;
    public final ContentSource dataSource;
    public final EpgManager profileSource;
    public final Preferences preferences;
    public final MobiRestSettings restSettings;
    public final okhttp3.OkHttpClient httpClient;

    public EasAlertListener(Context c, UiFragmentInterface p, ContentSource d, ProfileManager pa) {
        super(
                AppManager.instance.getRestConnector().getNewService(c, EAS.class),
                AppServices.getClientConfig(),
                pa);

        this.context = c;
        // PlaybackState wraps the same presenter and content source, and the load and stop tasks
        // posted below run against it.
        this.alertHandler = new PlaybackState(p, d);
        this.mainPresenter = p;
        this.dataSource = d;
        this.profileSource = AppManager.instance.getChannelManager();
        this.preferences = Preferences.getInstance();
        AppComponent.RestClientComponent rest;
        // The cast requires the app component to also implement RestClientComponent; if it does
        // not, construction fails with ClassCastException.
        rest = (AppComponent.RestClientComponent) AppManager.instance.appComponent;
        this.restSettings = rest.restSettingsProvider.get();
        this.httpClient = AppManager.instance.getRestConnector().getHttpClient(c);
    }

    @Override
    public synchronized void stopPolling() {
        super.stopPolling();
        tvEasActive = false;
    }

    @Override
    public Completable createRxV1DelayObservable() {
        PlaybackHelper h;
        h = new PlaybackHelper(mainPresenter, dataSource);
        WaitForLoadingAction action = new WaitForLoadingAction(h);
        Observable o;
        // The Completable finishes when the Observable driven by WaitForLoadingAction completes,
        // and that action is subscribed on the main thread.
        o = Observable.create(action, Emitter.BackpressureMode.NONE);
        return Completable.fromObservable(o).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable buildAlertObservable(final Alert alert,
                                  final String alertedProfileId) {
        // A null code must be caught here, because switching on a null String throws
        // NullPointerException. The alert is logged and dropped with an already completed
        // Completable.
        if (alert.event_code == null) {
            RemoteLogHub.getInstance().log("TVEASAlertListener",
                    EventConstants.LogLevel.ERROR,
                    "got null alert event_code!");
            return Completable.complete();
        }

        switch (alert.event_code) {
            case "EAN": {
                return Completable.fromAction(() -> {
                    // retrieve curr profile for force tune
                    String region;
                    // The region of the active profile selects the channel. With no region, the
                    // channel id stays null and the alert ends at the error log below.
                    region = profileManager.getActiveProfileRegion();
                    // retrieve forced channel ID for region
                    String channelId;
                    if (StringUtils.isEmpty(region))
                        channelId = null;
                    else {
                        // Channel ids are kept per region under one config object. optString
                        // yields null for a region with no entry; for example, a missing "west"
                        // entry leads to the error log and no tune.
                        channelId = clientConfig.getJSONObject("ean_force_tune_channel_id")
                                .optString(region, null);
                    }
                    if (!StringUtils.isNotEmpty(channelId)) {
                        RemoteLogHub.getInstance().log("TVEASAlertListener",
                                EventConstants.LogLevel.ERROR,
                                "No force tune channel for region {}",
                                region);
                        return;
                    }
                    // get channel object from lineup
                    ChannelItem ci;
                    // A configured id can still be missing from the current lineup, in which case
                    // nothing is tuned or reported.
                    ci = profileSource.getChannelById(channelId);
                    if (null == ci) {
                        RemoteLogHub.getInstance().log("TVEASAlertListener",
                                EventConstants.LogLevel.ERROR,
                                "EAN channel with ID {} not available",
                                channelId);
                        return;
                    }
                    // if EAN TV has started, report it
                    reportAlert(alert, alertedProfileId, true);
                    tvEasActive = true;
                    // The action may run off the main thread, so the channel load is posted to the
                    // main looper. The Completable completes once the task is posted, not when
                    // playback starts.
                    new Handler(Looper.getMainLooper()).post(new ContentLoadTask(alertHandler, ci));
                });
            }

            case "": {
                return Completable.fromAction(() -> {
                    // An empty event code only ends forced content: nothing is reported and no
                    // fragment is shown.
                    tvEasActive = false;
                    new Handler(Looper.getMainLooper()).post(new ContentStopTask(alertHandler));
                });
            }

            default: {
                return Completable.fromAction(() -> {
                    // Forced EAN content is stopped first, posted to the main looper in the same
                    // way as the load task.
                    tvEasActive = false;
                    new Handler(Looper.getMainLooper()).post(new ContentStopTask(alertHandler));
                }).andThen(Completable.defer((rx.functions.Func0<Completable>) () -> {
                    // An alert whose id equals the stored last id has already been shown, so it is
                    // skipped and the chain completes at once.
                    if (preferences.preferences
                            .getString("last_eas_alert_id", "")
                            .equals(alert.alert_id)) {
                        RemoteLogHub.getInstance().log("TVEASAlertListener",
                                EventConstants.LogLevel.DEBUG,
                                "not showing alert id {}, already showed this alert",
                                alert.alert_id);
                        return Completable.complete();
                    }

                    // save alert ID as last seen alert
                    Completable t = Completable.fromAction(() -> {
                        preferences.editor.putString("last_eas_alert_id", alert.alert_id);
                        preferences.editor.commit();
                    });

                    // retrieve audio, if present
                    Single<AlertSound> f;
                    if (StringUtils.isEmpty(alert.audio_url)) {
                        // Without an audio_url the Single fails. This error lies outside the
                        // download fallback, so it reaches the final onErrorResumeNext, which logs
                        // it and clears the stored id.
                        f = Single.error(new Exception("No audio_url in alert"));
                    } else {
                        final WavDownloader downloader;
                        downloader = new WavDownloader(httpClient);
                        f = Single.fromCallable(() -> {
                            RemoteLogHub.getInstance().log("TVEASAlertListener",
                                    EventConstants.LogLevel.DEBUG,
                                    "creating URL for wav download");
                            URL url;
                            url = new URL(restSettings.getProtocol(),
                                    restSettings.getHost(),
                                    restSettings.getPort(),
                                    alert.audio_url);
                            RemoteLogHub.getInstance().log("TVEASAlertListener",
                                    EventConstants.LogLevel.DEBUG,
                                    "URL created: {}",
                                    url);
                            return url;
                        }).flatMap(url -> {
                            final File directory;
                            directory = context.getCacheDir();
                            // The WAV is downloaded into the app cache directory on the io
                            // scheduler. Any failure in building the URL or downloading resumes
                            // with a null file, so an AlertSound with the message and no file is
                            // still produced.
                            return Single.fromCallable(() -> downloader.download(directory, url))
                                    .subscribeOn(Schedulers.io());
                        }).onErrorResumeNext(error -> Single.just(null))
                                .map(file -> new AlertSound(alert.alert_message, file));
                    }

                    // Subscribed on io so the preference commit and URL work run off the main
                    // thread, and observed on main because the fragment push touches the UI.
                    return t.andThen(f)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMapCompletable(ca -> {
                                reportAlert(alert, alertedProfileId, false);

                                // If an AlertFragment is already the current fragment, no second
                                // one is pushed and this alert completes right after being
                                // reported.
                                if (!(((UiFlowNavigator) mainPresenter).uiFragment
                                        instanceof AlertFragment)) {
                                    final AlertFragment fragment;
                                    fragment = new AlertFragment();
                                    Observable o;
                                    o = Observable.create(e -> {
                                        fragment.alert = ca;
                                        // The Completable completes only when the fragment calls
                                        // its listener, so the alert chain stays pending while the
                                        // fragment is up.
                                        fragment.listener = e::onCompleted;
                                        ((UiFlowNavigator) mainPresenter)
                                                .pushUIFragment(fragment, true);
                                    }, Emitter.BackpressureMode.NONE);
                                    return Completable.fromObservable(o);
                                }
                                return Completable.complete();
                            })
                            .onErrorResumeNext(error -> {
                                RemoteLogHub.getInstance().log("TVEASAlertListener",
                                        EventConstants.LogLevel.ERROR,
                                        "could not render alert: {}",
                                        error);
                                // Clearing the stored id after a failure lets the same alert id
                                // pass the duplicate check again on a later poll.
                                preferences.editor.putString("last_eas_alert_id", "");
                                preferences.editor.commit();
                                return Completable.complete();
                            });
                }));
            }
        }
    }
}
