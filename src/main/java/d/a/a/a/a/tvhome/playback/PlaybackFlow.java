/*
 * Coordinates starting playback from the TV UI in three stages: a login pre-check, then content
 * resolution on an io thread, then a PlaybackTimingState handed to PlaybackHelper.
 * checkPlaybackAndLogin and checkAndPlay subscribe PlayAction or ForcedPlayAction to
 * PlaybackChecker.checkLogin. Those actions call resolveIfAttached and then resolveContent, whose
 * result reaches a callback that hides the spinner and starts playback on the main thread. The
 * host is cast to TvControllerFragment and the presenter to UiFlowNavigator throughout, so callers
 * must pass those types. pendingPlayback is static state shared across calls.
 */
package d.a.a.a.a.tvhome.playback;

import android.util.TimingLogger;

import androidx.fragment.app.Fragment;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.rest.RestUtil;

import app.channel.switching.PlaybackHelper;
import app.animation.TvControllerFragment;
import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import app.error.ErrorAlert;
import app.error.code.ErrorCodeBuilder;
import app.playback.checks.PlaybackChecker;
import app.playback.resolution.PlaybackTimingState;
import app.playback.resolve.PlaybackContentResolver;
import app.captions.PlaybackAlerts;
import app.di.AppComponent;
import app.analytics.RemoteLogHub;
import app.tv.mainmenu.UiFragmentInterface;

import retrofit2.HttpException;

import rx.schedulers.Schedulers;

public class PlaybackFlow {
    // Playback waiting for a login to complete
    public static PlaybackTimingState pendingPlayback;

    /**
     * The callback hides the spinner that resolveContent showed, then starts playback with the
     * given autoPlay flag.
     */
    public static void checkPlaybackAndLogin(ContentData contentData, UiFragmentInterface presenter, ContentSource host, boolean autoPlay) {
        final Action1<ContentData> callback = (final ContentData resolved) -> {
            ((TvControllerFragment) host).hideSpinner();
            startPlayback(resolved, presenter, ((TvControllerFragment) host), autoPlay);
        };

        LoginController loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
        PlaybackChecker preplaybackCheckHandler = new PlaybackChecker();

        preplaybackCheckHandler.checkLogin(loginController, true)
                   .subscribe(new PlayAction(contentData, presenter, host, callback),
                           t -> {
                               RemoteLogHub.getInstance()
                                       .log("l", EventConstants.LogLevel.ERROR, "Error while performing pre playback check {}", new Object[]{t.getMessage()});

                               // Only a PlaybackException gets a response beyond logging. Error
                               // type 1 saves the content and autoplay flag in pendingPlayback and
                               // starts a login; any other type shows a playback error on the
                               // navigator's activity.
                               if (t instanceof PlaybackException) {
                                   PlaybackException playbackException = (PlaybackException) t;
                                   if (playbackException.mPlaybackErrorType == 1) {

                                       PlaybackTimingState playbackState = new PlaybackTimingState(contentData);
                                       playbackState.autoplay = autoPlay;
                                       pendingPlayback = playbackState;

                                       loginController.tryToLogin();
                                   } else {
                                       PlaybackAlerts.showPlaybackError(((UiFlowNavigator) presenter).activity, null, t);
                                   }

                               }
                           });

    }

    /**
     * If the presenter's fragment is gone or has no activity, this returns before any spinner is
     * shown, and the callback never runs.
     */
    public static void resolveIfAttached(ContentData contentData, UiFragmentInterface presenter, ContentSource host, Action1<ContentData> callback, boolean isForced) {
        Fragment fragment = ((UiFlowNavigator) presenter).uiFragment;
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        resolveContent(contentData, presenter, host, callback, isForced);
    }

    /**
     * The spinner is shown first; on success the caller's callback must hide it, while every error
     * branch below hides it here. resolveTarget runs first, and its result goes through
     * verifyPlayable with isForced, all off the main thread.
     */
    public static void resolveContent(ContentData contentData, UiFragmentInterface presenter, ContentSource host, Action1<ContentData> callback, boolean isForced) {
        ((TvControllerFragment) host).showSpinner();

        PlaybackContentResolver.resolveTarget(contentData)
                               .flatMap(resolved -> {
                                   return (rx.Single<ContentData>) PlaybackContentResolver.verifyPlayable(isForced, resolved);
                               })
                               .subscribeOn(Schedulers.io())
                               .observeOn(AndroidSchedulers.mainThread())
                               .subscribe(
                                       callback,
                                       e -> {
                                           ((TvControllerFragment) host).hideSpinner();

                                           // Resolver errors carry an error code and the content;
                                           // a new PlaybackPresenter per failure turns them into
                                           // UI on the navigator's activity.
                                           if (e instanceof PlaybackResolverException) {
                                               PlaybackResolverException resolverException = (PlaybackResolverException) e;
                                               RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                                                       "TVPlaybackFlowController PlaybackResolverException: {}, {}",
                                                       new Object[]{resolverException.mErrorCode, resolverException.mContent});
                                               new PlaybackPresenter(presenter).onResolutionError(((UiFlowNavigator) presenter).activity,
                                                       resolverException.mErrorCode, resolverException.mContent);
                                           } else {
                                               if (e instanceof HttpException) {
                                                   HttpException httpException = (HttpException) e;
                                                   RemoteLogHub.getInstance()
                                                           .log("l", EventConstants.LogLevel.ERROR, "got http error code {}, failing close", new Object[]{httpException.code()});
                                               } else {
                                                   RemoteLogHub.getInstance()
                                                           .log("l", EventConstants.LogLevel.ERROR, "Playback Resolution failed with error: " + e, new Object[0]);
                                               }

                                               // With no diagnostic code the alert title is empty.
                                               // Otherwise the title is a code built from the "NET"
                                               // prefix, that status and the error itself.
                                               Integer diagnosticCode = RestUtil.diagnosticCode(e);
                                               String errorCode;
                                               if (diagnosticCode == null) {
                                                   errorCode = "";
                                               } else {
                                                   ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder("NET");
                                                   errorCodeBuilder.httpStatus = diagnosticCode;
                                                   errorCodeBuilder.withError(e);
                                                   errorCode = errorCodeBuilder.build();
                                               }

                                               ErrorAlert.Builder alertBuilder = new ErrorAlert.Builder("Failed to load ContentData with error: " + e)
                                                       .setTitle(errorCode);
                                               alertBuilder.setOkButton();
                                               alertBuilder.showWithoutActivity();
                                           }
                                       }
                               );
    }

    /**
     * Stopping playback pops the navigator back to its first fragment and hides the UI. seeking is
     * true only for on-air content that is not a recording; an airing live channel gives true, and
     * an on-air recording gives false.
     */
    public static void startPlayback(ContentData contentData, UiFragmentInterface presenter, ContentSource host, boolean autoPlay) {
        RemoteLogHub.getInstance()
                .log("l", EventConstants.LogLevel.DEBUG, "Attempting to play " + contentData, new Object[0]);

        PlaybackHelper playbackHelper = new PlaybackHelper(presenter, host);
        playbackHelper.stopListener = () -> {
            ((UiFlowNavigator) presenter).popToFirstFragment(true);
            ((UiFlowNavigator) presenter).hideUI();
        };

        PlaybackTimingState playbackState = new PlaybackTimingState(contentData);
        playbackState.autoplay = autoPlay;
        playbackState.seeking = contentData.isOnAir() && !contentData.isRecording();
        playbackState.timingLogger = new TimingLogger("PlaybackStartTime", "Content profiling");
        playbackHelper.startPlayback(playbackState);
    }

    /**
     * Runs the same login check as checkPlaybackAndLogin but resolves in forced mode. A login
     * failure is only logged, with no login attempt and no alert. The resulting state starts at
     * offset 0, is resumable when catch-up or start-over is enabled, and seeks whenever the
     * content is on air, recordings included. Controls are hidden and ended is set to true.
     */
    public static void checkAndPlay(ContentData contentData, UiFragmentInterface presenter, ContentSource host) {
        final Action1<ContentData> callback = (final ContentData resolved) -> {
            ((TvControllerFragment) host).hideSpinner();

            PlaybackTimingState playbackState = new PlaybackTimingState(resolved);
            playbackState.startOffset = 0L;
            playbackState.resumable = resolved.isCatchupEnabled() || resolved.isStartoverEnabled();
            playbackState.seeking = resolved.isOnAir();
            playbackState.showControls = false;
            playbackState.ended = true;

            PlaybackHelper playbackHelper = new PlaybackHelper(presenter, ((TvControllerFragment) host));
            playbackHelper.stopListener = () -> {
                ((UiFlowNavigator) presenter).popToFirstFragment(true);
                ((UiFlowNavigator) presenter).hideUI();
            };
            playbackHelper.startPlayback(playbackState);
        };

        LoginController loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
        PlaybackChecker preplaybackCheckHandler = new PlaybackChecker();
        preplaybackCheckHandler.checkLogin(loginController, true)
                   .subscribe(new ForcedPlayAction(contentData, presenter, host, callback),
                           t -> {
                               RemoteLogHub.getInstance()
                                       .log("l", EventConstants.LogLevel.ERROR, "Error while performing pre playback check {}", new Object[]{t.getMessage()});
                           });

    }

    /**
     * Skips the login check and content resolution entirely and plays the given content as it is
     * after hiding the spinner.
     */
    public static void resolveAndPlay(ContentSource host, UiFragmentInterface presenter, boolean autoPlay, ContentData contentData) {
        ((TvControllerFragment) host).hideSpinner();
        startPlayback(contentData, presenter, ((TvControllerFragment) host), autoPlay);
    }
}
