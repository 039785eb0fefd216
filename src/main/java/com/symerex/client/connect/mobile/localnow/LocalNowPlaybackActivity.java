package com.symerex.client.connect.mobile.localnow;

import android.content.DialogInterface;
import android.os.Bundle;

import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.location.LocationChecker;
import com.quadro.tv.platform.R;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.base.AppStrings;
import app.content.VendingSkus;
import app.content.WidgetDataCache;
import app.datasource.DetailedContentData;
import app.localnow.ExperienceUrlSubscriber;
import app.localnow.LocationCheckSubscriber;
import app.localnow.PlaybackRequestFunc;
import app.localnow.session.LocalNowConfig;
import app.localnow.session.SessionData;
import app.localnow.session.model.StartSessionResponse;
import app.playback.checks.rules.LocationCheck;
import app.ui.details2.BasePlaybackActivity;
import app.util.TextBuilders;
import d.a.a.a.b.location.model.LocationState;

import rx.schedulers.Schedulers;

/**
 * Plays an external channel (LocalNow or WeatherScan) opened through the /localnow-playback/{mediaId}
 * deep link. A location check runs first, then the experience for the device location (the
 * national one when the check failed) is looked up, and its session starts the inline player.
 */
public class LocalNowPlaybackActivity extends BasePlaybackActivity {
    public static final String TAG = LocalNowPlaybackActivity.class.getSimpleName();

    /** Set once the screen is going away; a session response arriving later is dropped. */
    public boolean playbackCancelled;
    /** Set when the location check failed, so the national stream is requested. */
    public boolean useNationalStream;
    /** Session of the located experience; set by ExperienceUrlSubscriber. */
    public StartSessionResponse sessionResponse;
    /** The pending location check or experience request. */
    public Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localnow_playback);
        setupToolbar("");
        setupViews();
    }

    /**
     * Runs the location check once; LocationCheckSubscriber starts the playback when it ends.
     */
    @Override
    public void loadData() {
        if (subscription != null) {
            return;
        }
        setLoading(true);
        subscription = new LocationCheck(this).evaluateFallback().toSingle()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LocationCheckSubscriber(this));
    }

    /**
     * Looks up the experience for the device location, or with no location for the national
     * stream, and hands its session to ExperienceUrlSubscriber.
     */
    public static void startPlayback(LocalNowPlaybackActivity activity) {
        LocalNowConfig config = AppManager.coreManager.getLocalNowConfig();
        String latitude = "";
        String longitude = "";
        String zipCode = "";
        if (!activity.useNationalStream) {
            LocationChecker locationChecker = AppManager.component.getLocationChecker();
            LocationState location = locationChecker.currentLocation;
            if (location != null) {
                latitude = String.valueOf(location.latitude);
                longitude = String.valueOf(location.longitude);
            }
            zipCode = AppManager.component.getDeviceState().getZipCode();
        }

        StringBuilder builder = new StringBuilder();
        TextBuilders.appendTriple(builder, config.baseUrl, "/api/v1/", "appExtLocateExperience/");
        String locateUrl = builder.append(config.accountId).toString();

        activity.subscription = config.api.getLocateExperience(locateUrl, config.authToken, latitude, longitude, zipCode)
                .flatMap(new PlaybackRequestFunc(activity))
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ExperienceUrlSubscriber(activity));
    }

    /**
     * Shows an alert with the given title and message; the screen closes when it is dismissed.
     */
    public static void showErrorDialog(LocalNowPlaybackActivity activity, int titleId, int messageId) {
        activity.setLoading(false);
        AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
        builder.positiveButtonTextId = AppStrings.ok;
        builder.titleId = titleId;
        builder.messageId = messageId;
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        };
        builder.show(activity);
    }

    /**
     * Plays the channel of this screen with the received session: its id as the experience id and
     * its host as the network. No session (null response) shows a server error.
     */
    public void onSessionResponse() {
        setLoading(false);
        SessionData data = WidgetDataCache.getInstance().getData(refId);
        if (sessionResponse == null || data == null) {
            showErrorDialog(this, R.string.server_error_title, R.string.generic_server_error);
            return;
        }
        DetailedContentData content = new DetailedContentData();
        content.title = data.name;
        content.contentId = refId;
        content.refType = "external";
        content.thumbnailFormat = data.thumbnailUrl;
        content.thumbnailId = data.thumbnailId;
        content.dataType = ContentData.Type.EXTERNAL;
        content.skuIds = VendingSkus.getSkusForIds(data.skuIds);
        content.displayTitle = sessionResponse.details.sessionId;
        content.displaySubtitle = sessionResponse.details.host;

        currentContent = content;
        autoPlay = true;
        postPlaybackStart();
    }

    @Override
    public void onDestroy() {
        playbackCancelled = true;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
