/*
 * Shows a standby screen over paused playback and closes the app if the user does not come back in
 * time. onStart builds a media controller from the session token and binds the current program to
 * the view. onResume pauses playback and starts a timer whose CloseAppSubscriber broadcasts the
 * close-app intent. Pressing resume or pausing the fragment cancels the timer and resumes playback
 * through the listener, and onStop cancels the presenter's subscription.
 */
package app.channel.switching;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.base.AppServices;
import app.analytics.RemoteLogHub;
import app.captions.MediaSessionManager;
import app.playback.session.PlaybackSessionModel;
import app.settings.AppConfigOverrides;
import app.animation.LayoutIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.BaseFragment;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;

public class StandbyFragment extends BaseFragment {

  public static final String TAG = StandbyFragment.class.getSimpleName();
  public ChannelInfoViewHolder viewHolder;
  public ProgramInfoPresenter standbyPresenter;
  public MediaControllerCompat mediaController;
  /**
   * When set, it must be a BackgroundPlaybackFragment, since both resume paths cast it to one.
   */
  public PlaybackListener listener;
  public Button resumeButton;
  /**
   * Holds the running standby timer and is reset to null whenever the timer is cancelled, so a
   * later pause does not unsubscribe it again.
   */
  public Subscription timerSubscription;

  @Override
  public String getScreenName() {
    return "Stand by";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.standby_layout, container, false);
    viewHolder = new ChannelInfoViewHolder(view);
    standbyPresenter = new ProgramInfoPresenter();

    //Set the Resume Standby Button
    resumeButton = (Button) view.findViewById(ViewIds.resumeButton);
    // The timer is cancelled before the pop so the close broadcast cannot fire after the user has
    // chosen to resume.
    resumeButton.setOnClickListener(v -> {
      if (timerSubscription != null) {
        timerSubscription.unsubscribe();
        timerSubscription = null;
      }
      ((UiFlowNavigator) uiFragmentInterface).doPop(true);
      if (listener != null) {
        ((BackgroundPlaybackFragment) listener).resumeFromStandby();
      }
    });

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onPause");
    // Leaving the screen for any reason resumes playback, undoing the pause done in onResume.
    if (timerSubscription != null) {
      timerSubscription.unsubscribe();
      timerSubscription = null;
    }
    if (mediaController != null) {
      mediaController.getTransportControls().play();
    }
    if (listener != null) {
      ((BackgroundPlaybackFragment) listener).resumeFromStandby();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    RemoteLogHub.getInstance().logDebug(TAG, "onResume");
    // Close the app once the standby timeout has elapsed.
    int stanByUITimeout = AppConfigOverrides.StandbyOverrides.getStandbyUiTimeout() == null ?
        AppServices.getClientConfig().getInt("standby_ui_timeout_sec")
        : AppConfigOverrides.StandbyOverrides.getStandbyUiTimeout();
    // The timeout comes from the override when it is not null, otherwise from the client config
    // key standby_ui_timeout_sec; a value of 300 fires after 300 seconds. The timer runs on a new
    // thread and delivers on the main thread, and toSingle turns its one tick into the Single that
    // CloseAppSubscriber expects.
    timerSubscription = Observable
        .timer(stanByUITimeout, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread()).toSingle()
        .subscribe(new CloseAppSubscriber(this));

    if (mediaController != null) {
      // Playback is paused only when onStart was able to build a controller from a session token.
      mediaController.getTransportControls().pause();
    }
    // Focus on the resume button lets a single remote press leave standby.
    resumeButton.requestFocus();
  }

  @Override
  public void onStart() {
    super.onStart();
    RemoteLogHub.getInstance().logDebug(TAG, "onStart");
    if (uiFragmentInterface == null) {
      RemoteLogHub.getInstance().logDebug(TAG, "mUIFragmentInterface is null.");
      return;
    }

    // If the app is still in the background when the screen starts, the standby UI is dismissed
    // instead of being set up.
    if (AppLifecycle.State.BACKGROUND.equals(AppManager.appLifecycle.state)) {
      ((UiFlowNavigator) uiFragmentInterface).dismissUI();
      RemoteLogHub.getInstance().logDebug(TAG,
          "Hide Standby fragment when user foregrounded.");
      return;
    }

    MediaSessionCompat.Token sessionToken =
        MediaSessionManager.getInstance().getSessionToken();
    // Without a session token, mediaController stays null, which the pause and resume paths check.
    if (sessionToken != null) {
        mediaController =
            new MediaControllerCompat(getContext(), sessionToken);
    }

    if (uiFragmentInterface != null) {
      PlaybackSessionModel session = MediaSessionManager.getInstance().getPlaybackSession();
      // The program is bound only when both the current content and the program content exist;
      // each missing case is logged instead.
      if (session != null) {
        ContentData contentData = session.getCurrentContent();

        if (contentData == null) {
          RemoteLogHub.getInstance()
              .logDebug(TAG, "Alert: Current playing contentData is null");
        } else if (session.programContent == null) {
          RemoteLogHub.getInstance()
              .logDebug(TAG, "Alert: Current playing program is null");
        } else {
          standbyPresenter.bindContent(viewHolder, contentData);
        }
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The presenter's subscription is cancelled and reset to null so nothing it started keeps
    // running after the screen stops.
    ProgramInfoPresenter presenter = standbyPresenter;
    Subscription programInfoTimer = presenter.getSubscription();
    if (programInfoTimer != null) {
      programInfoTimer.unsubscribe();
    }
    presenter.setSubscription(null);
  }

  @Override
  public boolean isPlaybackOnly() {
    return true;
  }
}
