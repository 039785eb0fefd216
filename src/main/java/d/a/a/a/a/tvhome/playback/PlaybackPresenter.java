/*
 * Adapts PlaybackResolutionPresenter callbacks to the TV UI by going through a UiFlowNavigator.
 * The context comes from its activity, play options are pushed as an overlay fragment, and a
 * no-longer-airing alert pops the navigator when dismissed. PlaybackFlow.resolveContent creates
 * one of these for each resolver error.
 */
package d.a.a.a.a.tvhome.playback;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentData;

import app.channel.switching.PlaybackOptionsOverlayFragment;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.UiFragmentInterface;
import app.alert.SimpleAlert;
import app.error.code.ErrorCodeBuilder;
import app.analytics.RemoteLogHub;
import app.animation.StringIds;
import app.playback.resolution.PlaybackResolutionPresenter;
import app.content.dictionary.Dictionary;

public class PlaybackPresenter extends PlaybackResolutionPresenter {
    public UiFragmentInterface presenter;

    public PlaybackPresenter(UiFragmentInterface presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getContext() {
        // Returns null when the navigator has no activity; otherwise it returns the application
        // context, not the activity itself.
        return ((UiFlowNavigator) presenter).activity != null ? ((UiFlowNavigator) presenter).activity.getApplicationContext() : null;
    }

    @Override
    public void showPlayOptions(final ContentData content) {
        PlaybackOptionsOverlayFragment playbackOptionsOverlayFragment = new PlaybackOptionsOverlayFragment();
        // The content must be set before the push so the overlay has it when shown.
        playbackOptionsOverlayFragment.contentData = content;
        ((UiFlowNavigator) presenter).pushUIFragment(playbackOptionsOverlayFragment, true);
    }

    @Override
    public void showProgramNoLongerAiringAlert() {
        RemoteLogHub.getInstance().logDebug("NET003DEBUG", "showing program no longer airing alert (TVPlaybackResolutionPresenter)");
        SimpleAlert.SimpleAlertBuilder alertBuilder = new SimpleAlert.SimpleAlertBuilder();
        alertBuilder.message = Dictionary.getInstance()
                .getString(StringIds.program_not_airing_alert_tile);
        // The alert carries an extra code line built from the "MED" prefix with status 29.
        ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder("MED");
        errorCodeBuilder.httpStatus = 29;
        SimpleAlert.SimpleAlertBuilder builder = alertBuilder.setExtraTextRes(errorCodeBuilder);
        builder.setButtons(StringIds.playback_options_alert_ok_btn,
                -1, -1);
        // The dialog is cancelable, and any button press pops the navigator's fragment stack.
        builder.cancelable = true;
        builder.buttonListener = which -> ((UiFlowNavigator) presenter).doPop(true);
        builder.showWithoutActivity();
    }
}
