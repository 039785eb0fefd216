/*
 * Binds a content item to a playback tile and handles its play action. The restricted flag, fixed
 * at construction, decides the play path, whether catch-up is allowed and whether the progress bar
 * shows. On play, a replay request for an ended item shows an alert and stops there. Otherwise
 * restricted items play only when recordable, and unrestricted items go through the
 * playback-and-login check. bindDetails builds accessibility descriptions from the details, and
 * the title description reuses the subtitle description.
 */
package app.channel.switching;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.tv.mainmenu.UiFragmentInterface;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.animation.StringIds;
import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.error.code.ErrorCodeBuilder;
import app.content.AppUtils;
import app.content.overlay.PlaybackOptionBinder;
import app.content.overlay.PlaybackOptionDetails;
import app.content.overlay.PlaybackOptionViews;
import app.track.model.StringUtils;

/**
 * ContentData binder, which binds an item represented by {@link ContentData} to the tile view.
 */
public class ContentTileBinder extends PlaybackOptionBinder {

    /**
     * Cast to UiFlowNavigator to pop the flow or reach its activity, so it must be one whenever
     * those paths run.
     */
    public final UiFragmentInterface host;

    /**
     * Decides three behaviours: the restricted play path in onPlayClicked, the value of
     * isCatchupAllowed, and a hidden progress bar.
     */
    public final boolean restricted;

    public final ContentSource presenter;

    /**
     * The playbackOverlay argument is kept as presenter and handed to PlaybackFlow on play.
     */
    public ContentTileBinder(UiFragmentInterface host, ContentSource playbackOverlay, boolean restricted) {
        this.host = host;
        this.presenter = playbackOverlay;
        this.restricted = restricted;
    }

    @Override
    public void onPlayClicked(ContentData data, boolean playReplay) {

        // An ended item cannot be replayed, so the alert is shown and the method returns before
        // any playback flow starts.
        if (playReplay && data.hasEnded()) {
            // Bail out if replay requested for a program that is already finished.
            SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
            builder.titleId = StringIds.program_not_airing_alert_tile;
            ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
            errorCode.httpStatus = 29;
            AlertBuilder alert = builder.setExtraTextRes(errorCode);
            alert.positiveButtonTextId = StringIds.playback_options_alert_ok_btn;
            alert.dismissed = true;
            // On dismiss, the host's flow is popped only if a host was given, so a null host just
            // closes the alert.
            alert.buttonListener = dialog -> {

                if (host != null) {
                    ((UiFlowNavigator)host).doPop(true);
                }
            };
            // Shown without an activity, so this branch never casts host to reach one.
            alert.showWithoutActivity();
            return;
        }

        if (restricted) {
            // Restricted flow here
            if (!data.isRecordable()) {
                // A restricted item that is not recordable cannot be played, so a toast with this
                // error code is shown instead.
                ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
                errorCode.httpStatus = 31;
                ToastHelper.showForDuration(
                    ((UiFlowNavigator)host).activity, resources.getString(StringIds.asset_not_available), 7L,
                    errorCode);
            } else {
                // A restricted item that is recordable is handed to PlaybackFlow.checkAndPlay.
                PlaybackFlow.checkAndPlay(data, host, presenter);
            }
        } else {
            // Unrestricted items go through the combined playback and login check with its flag
            // set to true.
            PlaybackFlow.checkPlaybackAndLogin(data, host, presenter, true);
        }
    }

    @Override
    public boolean isCatchupAllowed() {
        // Catch-up is reported as allowed exactly when the tile is restricted.
        return restricted;
    }

    @Override
    public void bindDetails(PlaybackOptionViews views, PlaybackOptionDetails details) {

        // This description is read back at the end of the method for the title, so it has to be
        // set first.
        views.getSubtitleView().setContentDescription(StringUtils.join(details.channelName, ":",
            details.title, ":", details.subtitle, ":", details.startTime, ":",
            resources.getString(StringIds.accessibility_on), details.badge, ":", details.rating));

        // A subscribed item gets the subscribed text only when the app shows unsubscribed content,
        // and otherwise an empty string. An unsubscribed item always gets the
        // subscription-required text.
        String titleStr = details.subscribed ? (AppUtils.showsUnsubscribedContent() ? resources.getString(StringIds.subscribed_text) : "") :
            resources.getString(StringIds.subscription_required_text);

        String playStr = resources.getString(StringIds.play_button_title);
        // Empty when the user is in home; otherwise the out-of-home text is added.
        String homeStr = details.inHome ? "" : resources.getString(StringIds.playback_overlay_home);
        views.getTitleView().setContentDescription(StringUtils.join(titleStr, playStr, views.getSubtitleView().getContentDescription(), homeStr));
    }

    @Override
    public void bindProgress(PlaybackOptionViews views, ContentData contentData) {

        if (restricted) {

            // Restricted tiles hide the progress bar instead of using the superclass binding.
            views.getProgressBar().setVisibility(View.GONE);
        } else {

            super.bindProgress(views, contentData);
        }
    }
}
