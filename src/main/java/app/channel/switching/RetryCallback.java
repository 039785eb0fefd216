/*
 * Handles the two buttons of the background playback error dialog. Cancel hides the loading
 * screen. Retry restarts the current content from the fragment's last position with controls
 * hidden, or shows the dialog again when nothing is playing. Both paths clear the fragment's
 * errorDialog reference.
 */
package app.channel.switching;

import app.error.ErrorAlert;
import app.playback.resolution.PlaybackTimingState;
import app.playback.session.PlaybackSessionModel;
import app.animation.UiFlowNavigator;

/**
 * Retry listener for the playback error dialog.
 */
public class RetryCallback implements ErrorAlert.RetryListener {

  public final BackgroundPlaybackFragment.ErrorDialog owner;
  public final long startPosition;
  public final CharSequence dialogMessage;
  public final String contentId;

  public RetryCallback(BackgroundPlaybackFragment.ErrorDialog owner, long startPosition,
      CharSequence dialogMessage, String contentId) {
    this.owner = owner;
    this.startPosition = startPosition;
    this.dialogMessage = dialogMessage;
    this.contentId = contentId;
  }

  @Override public void onCancel() {
    ((UiFlowNavigator) owner.fragment.presenter).hideLoadingFragment();
    owner.fragment.errorDialog = null;
  }

  @Override public void onRetry() {
    PlaybackSessionModel contentData = owner.fragment.currentContent;

    if (contentData != null) {
      BackgroundPlaybackFragment fragment = owner.fragment;
      PlaybackHelper helper = new PlaybackHelper(fragment.presenter, fragment.actionHandler);
      PlaybackTimingState state = new PlaybackTimingState(contentData.getPlaybackContent());
      state.showControls = false;
      // Integer division drops the remainder, so a lastPosition of 65432 gives a start offset of
      // 65.
      state.startOffset = owner.fragment.lastPosition / 1000L;
      state.resumable = true;
      helper.startPlayback(state);

      owner.fragment.hideMarketingTile();
    } else {
      // Without content, the dialog is shown again with this same callback and its position reset
      // to 0, so retry can be pressed again.
      owner.position = 0;
      owner.show(startPosition, dialogMessage, contentId, this);
    }
    owner.fragment.errorDialog = null;
  }
}
