/*
 * Listens for media playback state and shows the quick channel change hint as an overlay fragment
 * when live playback is playing and the hint is still marked unseen. onPlaybackStateChanged checks
 * these in order: the state is playing, the session has a live model, no overlay is present yet,
 * the session attribute is present and false, and no toast is on screen. Only when all of these
 * hold does it add the fragment under the shared overlay tag.
 */
package app.ui.helper;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.analytics.RemoteLogHub;
import app.animation.ViewIds;
import app.browse.paging.OverlayFragmentFactory;
import app.media.session.PlaybackSession;
import app.playback.session.PlaybackSessionModel;
import app.session.SessionManager;

public class QuickChannelCallback extends MediaControllerCompat.Callback {
  /**
   * Its sessionModel is read at each state change, so the model current at that moment decides the
   * media type.
   */
  public final PlaybackSession session;
  public final FragmentManager fragmentManager;

  public QuickChannelCallback(
      CallbackHolder callbackHolder, PlaybackSession playbackSession, FragmentManager supportFragmentManager) {
    this.session = playbackSession;
    this.fragmentManager = supportFragmentManager;
  }

  @Override
  public void onPlaybackStateChanged(PlaybackStateCompat state) {
    if (state != null && state.getState() == 3/* PlaybackStateCompat.STATE_PLAYING */) {
      PlaybackSessionModel model = session.sessionModel;
      if (model == null) {
        return;
      }

      // Only live playback shows the helper overlay.
      if (model.mediaType != MediaConstants.MEDIA_TYPE.LIVE) {
        return;
      }

      // If HelperOverlay already added, ignore this playback state callback.
      if (HelperOverlayUtils.isHelperOverlayAdded(fragmentManager)) {
        return;
      }

      // If user has seen quick channel change info, ignore this playback state callback.
      SessionManager currentSession = SessionManager.getInstance();
      Object value = currentSession.attributes.get("quickChannelChangeInfoShown");
      // A missing attribute is treated the same as true, so nothing is shown until the attribute
      // is stored as false.
      if (value != null && !(Boolean) value) {
        Toast lastToast = ToastHelper.lastToast;
        boolean isToastShown = false;
        // If a toast's view is on screen, this callback adds nothing and a later playing state
        // callback checks again; a toast with no view counts as not shown.
        if (lastToast != null) {
          View v;
          v = lastToast.getView();
          if (v != null) {
            isToastShown = v.isShown();
          }
        }

        if (!isToastShown) {
          BaseDialogFragment fragment =
              OverlayFragmentFactory.create("QuickChannelInfoFragment");
          if (fragment == null) {
            RemoteLogHub.getInstance().log(
                "", LogLevel.DEBUG, "HelperOverlay Fragment is null.");
            return;
          }

          FragmentTransaction transaction = fragmentManager.beginTransaction();

          if (HelperOverlayUtils.isHelperOverlayAdded(fragmentManager)) {
            FragmentTransaction tempTransaction = fragmentManager.beginTransaction();
            tempTransaction.remove(fragmentManager.findFragmentById(ViewIds.ui_helper_overlay_frame));
            tempTransaction.commit();
          }
          // Adds into the same frame and under the same tag that HelperOverlayUtils checks and
          // removes, so later calls see the overlay as present.
          transaction.add(ViewIds.ui_helper_overlay_frame,
              fragment,
              "HelperOverlayFragment");
          transaction.commit();
          RemoteLogHub.getInstance().log(
              "", LogLevel.DEBUG, "Added HelperOverlayFragment {}.", HelperOverlayFragment.TAG);
        }
      }
    }
  }
}
