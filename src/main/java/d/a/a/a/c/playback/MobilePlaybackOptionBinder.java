/*
 * Binds a playback option row on mobile: it builds the row's spoken description and decides what a
 * play tap does. A tap on content flagged as on air that has already ended shows an alert instead
 * of starting playback. Any other tap goes to PlaybackFlowController.startPlayback with
 * closeDetailsOnEnd. Catch-up is always reported as not allowed.
 */
package d.a.a.a.c.playback;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.quadro.tv.platform.R;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.error.code.ErrorCodeBuilder;
import app.content.overlay.PlaybackOptionBinder;
import app.content.overlay.PlaybackOptionDetails;
import app.content.overlay.PlaybackOptionViews;
import app.playback.options.DialogHelper;
import app.track.model.StringUtils;

public class MobilePlaybackOptionBinder extends PlaybackOptionBinder {
    public Activity activity;
    public boolean closeDetailsOnEnd;

    public MobilePlaybackOptionBinder(Activity activity, boolean z) {
        this.activity = activity;
        this.closeDetailsOnEnd = z;
    }

    @Override
    public void bindDetails(PlaybackOptionViews playbackOptionViews, PlaybackOptionDetails playbackOptionDetails) {
        // Integer percent watched: progress 45 of max 90 gives 50. The bar's max is expected to be
        // non-zero.
        int progress = (playbackOptionViews.getProgressBar().getProgress() * 100) / playbackOptionViews.getProgressBar().getMax();
        String rated = this.resources.getString(R.string.accessibility_rated) + " " + playbackOptionDetails.rating;
        // The network and progress parts become empty strings when absent or zero, so
        // buildContentDescription always gets the same argument positions.
        String str = StringUtils.isEmpty(playbackOptionDetails.network) ? "" : this.resources.getString(R.string.accessibility_on) + " " + playbackOptionDetails.network;
        String str2 = progress > 0 ? progress + this.resources.getString(R.string.percentage_symbol) + " " + this.resources.getString(R.string.accessibility_completed) : "";
        playbackOptionViews.getRowView().setContentDescription(StringUtils.buildContentDescription(playbackOptionDetails.title, playbackOptionDetails.subtitle, playbackOptionDetails.startTime, rated, str, str2, playbackOptionDetails.quality, this.resources.getString(R.string.accessibility_button)));
    }

    @Override
    public void onPlayClicked(ContentData contentData, boolean z) {
        // Any open dialog is dismissed before either path runs.
        DialogHelper.instance.dismissDialog();
        // Only rows bound as on air are checked for having ended.
        if (z && contentData.hasEnded()) {
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "trying to play program not airing anymore", new Object[0]);
            // The alert carries a MED error code and an OK button, and is shown without needing an
            // activity reference.
            SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
            builder.titleId = R.string.program_not_airing_alert_tile;
            ErrorCodeBuilder errorCode = new ErrorCodeBuilder("MED");
            errorCode.httpStatus = 29;
            AlertBuilder alert = builder.setExtraTextRes(errorCode);
            alert.positiveButtonTextId = R.string.playback_options_alert_ok_btn;
            alert.dismissed = true;
            alert.showWithoutActivity();
        } else {
            PlaybackFlowController.startPlayback(this.activity, contentData, this.closeDetailsOnEnd);
        }
    }

    @Override
    public boolean isCatchupAllowed() {
        return false;
    }
}
