/*
 * Static helpers that steer the shared playback session from the TV screens. Each one reads the
 * current session from MediaSessionManager and starts work through a new PlaybackHelper built from
 * the UI interface and the controller. playChannel handles a parental restriction on the playing
 * program, and showPlaybackError logs a message and restarts initial playback. showNextProgram
 * looks up the next program off the main thread and drops the result if the content changed in the
 * meantime.
 */
package app.channel.switching;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.data.tokens.TemplateRenderer;
import d.a.a.a.b.epg.ChannelItem;
import app.captions.MediaSessionManager;
import app.captions.PlaybackAlerts;
import app.playback.resolution.PlaybackTimingState;
import app.playback.session.PlaybackSessionModel;
import app.parental2.PinResultListener;
import app.animation.ContentSource;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.UiFragmentInterface;
import app.parental.PinEnforcementOverlayFragment;
import app.recording.ManageRecordingsFragment;
import app.content.util.ContentUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import rx.schedulers.Schedulers;

/**
 * Playback helpers shared by the TV screens.
 */
public class PlaybackUtils {

  /**
   * Asks for the parental PIN when the currently playing program is restricted.
   */
  public static void playChannel(UiFragmentInterface ui, ContentSource controller,
                                          MediaControllerCompat controls) {

    // Nothing happens without a UI or a playback session, or while the PIN overlay is already on
    // top, so a second PIN prompt is not stacked.
    if ((ui == null) || (MediaSessionManager.getInstance().getPlaybackSession() == null)) {
      return;
    }

    if ((((UiFlowNavigator) ui).uiFragment instanceof PinEnforcementOverlayFragment)) {
      return;
    }


    PlaybackSessionModel currentSession =
        MediaSessionManager.getInstance().getPlaybackSession();
    ContentData contentData = currentSession.programContent;
    ContentUtils contentUtils = null;
    boolean isRestricted = contentUtils.isParentallyRestricted(contentData);
    if (isRestricted) {
      // On success the UI is cleared back to its first fragment and hidden, then playback seeks to
      // the start when catchup or start-over applies and otherwise simply resumes.
      PinResultListener rl = new PinResultListener() {
        @Override public void onSuccess() {
          ((UiFlowNavigator) ui).popToFirstFragment(true);
          ((UiFlowNavigator) ui).hideUI();

          if (PlaybackAlerts.hasCatchupOrStartover(contentData,
              MediaSessionManager.getInstance().currentSession)) {
            controls.getTransportControls().seekTo(0L);
          } else {
            controls.getTransportControls().play();
          }

        }
        // On failure the program's channel is played instead; if that also fails, the marketing
        // tile is shown and the error is logged.
        @Override public void onFailure() {
          ChannelItem channelItem = AppManager.coreManager.getChannelManager()
              .getChannelById(contentData.program.channel_id);

          new PlaybackHelper(ui, controller).playChannel(channelItem)
              .subscribe(NoopAction0.INSTANCE, ex -> {
                ((TvControllerFragment) controller).backgroundPlaybackFragment.showMarketingTile();
                RemoteLogHub.getInstance().log(getLogTag(), EventConstants.LogLevel.ERROR,
                    "Failed to play unrestricted channel with error: " + ex);
              });
        }
      };
      contentUtils.updateDetailsItem(
          ((TemplateRenderer) null).render(contentData, "{parental_guidance_rating}"), ui, rl);
    }
  }

  /**
   * Fixed tag under which these helpers log to RemoteLogHub.
   */
  public static String getLogTag() {
    return "i2";
  }

  public static void showPlaybackError(UiFragmentInterface ui,
      ContentSource controller, String message) {
    RemoteLogHub.getInstance().log(getLogTag(), EventConstants.LogLevel.ERROR, message);
    new PlaybackHelper(ui, controller).startInitialPlayback(false);
  }

  /**
   * Continues playback: plays the next catchup program of the current recording in live mode,
   * shows the marketing tiles when the user is out of home, otherwise falls back to the
   * channel of the recording or to the initial playback.
   */
  public static void showNextProgram(UiFragmentInterface ui,
      ContentSource controller, SimpleDraweeView videoView) {
    PlaybackSessionModel playbackSessionModel =
        MediaSessionManager.getInstance().getPlaybackSession();
    TvControllerFragment tvController = (TvControllerFragment) controller;
    // Outside live mode, or without a recording in the session, there is no next catchup program
    // to look up, so a fallback is chosen instead.
    if (!tvController.isLiveMode() || playbackSessionModel == null
        || playbackSessionModel.getRecording() == null) {
      if (AppUtils.isUserOutOfHome()) {
        videoView.setVisibility(View.VISIBLE);
        MarketingTiles.getInstance().loadTiles(1, videoView);
        ContentData contentData = tvController.userExperience.contentData;

        // The recordings screen is pushed unless the current content is an individual recording
        // that is still marked ongoing.
        if (contentData == null
            || contentData.dataType != ContentData.Type.INDIVIDUAL_RECORDING
            || !"ongoing".equals(contentData.recording.recording_status)) {
          ManageRecordingsFragment fragment = new ManageRecordingsFragment();
          ((UiFlowNavigator) ui).pushUIFragment(fragment, true);
        }
      } else if (playbackSessionModel != null && playbackSessionModel.getRecording() != null
          && playbackSessionModel.fromRecording) {
        // A session that came from a recording falls back to its program's live channel when the
        // channel manager knows that channel.
        String channelId =
            MediaSessionManager.getInstance().getPlaybackSession().programContent.program.channel_id;
        ChannelItem channelItem = AppManager.coreManager.getChannelManager().getChannelById(channelId);
        if (channelItem != null) {
          ContentData contentData = ContentUtils.channelToContentData(channelItem);
          new PlaybackHelper(ui, controller).playContent(contentData);
        } else {
          new PlaybackHelper(ui, controller).startInitialPlayback(false);
        }
      } else {
        new PlaybackHelper(ui, controller).startInitialPlayback(false);
      }
      return;
    }

    ContentData contentData = tvController.userExperience.contentData;
    // The recording is read again from the singleton; the null checks above ensure it exists here.
    Recording recording = MediaSessionManager.getInstance().getPlaybackSession().getRecording();

    // The lookup is subscribed on the IO scheduler and no observeOn is applied, so the callbacks
    // are not moved back to the main thread.
    RecordingUtils.INSTANCE.getNextCatchupProgram(recording)
        .subscribeOn(Schedulers.io())
        .subscribe(nextProgram -> {
              if (nextProgram != null) {
                // The first element is the next program and the second is its recording, which may
                // be null.
                ProgramData programData = nextProgram.getFirst();
                Recording nextRecording = nextProgram.getSecond();
                // This is a reference comparison, so any new ContentData object counts as a
                // change, even one with equal contents.
                if (contentData != tvController.userExperience.contentData) {
                  // The content changed in the meantime; ignore the result.
                  return;
                }
                boolean hasStartover = PlaybackAlerts.isStartoverAvailable(programData,
                    MediaSessionManager.getInstance().currentSession);

                // Catchup on its own qualifies the next program; start-over qualifies it only when
                // the session also reports start-over as available.
                if (nextRecording != null && (programData.is_catchup_enabled ||
                    (programData.is_startover_enabled && hasStartover))) {
                  long offset;
                  // The offset is how far the current recording's end runs past the next
                  // recording's start, clamped at zero; for example, an end of 1000 and a start of
                  // 940 give 60, while a start of 1010 gives 0.
                  long rangeDrift = RecordingUtils.INSTANCE.getRecordingTimeRange(recording)
                      .getEnd() - RecordingUtils.INSTANCE.getRecordingTimeRange(nextRecording).getStart();
                  offset = Math.max(0, rangeDrift);

                  ContentData nextContent = ContentUtils.programToContentData(programData);
                  PlaybackHelper helper = new PlaybackHelper(ui, controller);
                  PlaybackTimingState state = new PlaybackTimingState(nextContent);
                  state.startOffset = offset;
                  state.resumable = true;
                  state.ended = true;
                  helper.startPlayback(state);
                } else {
                  new PlaybackHelper(ui, controller).startInitialPlayback(false);
                }
              } else {
                showPlaybackError(ui, controller,
                    "Next catchup/recording program is not available");
              }
            },

            error -> {
              // A missing next program and a lookup error both go through showPlaybackError, which
              // logs and restarts initial playback.
              showPlaybackError(ui, controller,
                  "Error while fetching next catchup " + error.getMessage());
            });
  }
}
