/*
 * Starts playback of a content item through a chain of checks that ends on the details screen.
 * startPlayback first checks login; if a profile must be chosen, it opens profile selection and
 * waits for its status. resolveAndPlay then resolves and verifies the content on the io scheduler,
 * runs the playback checks on the main thread and opens the details URL with start-playback
 * extras. pendingSubscription is one static slot shared by both profile waits and cleared by
 * unsubscribePendingSelection. Errors end in handleError or PlaybackAlerts and are reported to the
 * optional listener.
 */
package d.a.a.a.c.playback;

import android.app.Activity;
import android.content.Intent;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;

import app.analytics.RemoteLogHub;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.di.AppComponent;
import app.error.ErrorAlert;
import app.captions.PlaybackAlerts;
import app.playback.checks.PlaybackChecker;
import app.playback.resolution.PlaybackTimingState;
import app.playback.resolve.PlaybackContentResolver;
import app.ui.details2.BasePlaybackActivity;

import rx.schedulers.Schedulers;

public class PlaybackFlowController {
    /**
     * Holds at most one profile-selection subscription; a new wait overwrites it, and each
     * selection callback clears it before acting.
     */
    public static Subscription pendingSubscription;

    public interface PlaybackFlowListener {
        void onError(Throwable th);

        void onSuccess();
    }

    /**
     * i is the seek position handed to the details screen; z is whether details close when
     * playback ends.
     */
    public static void resolveAndPlay(Activity activity, ContentData contentData, int i, PlaybackFlowListener playbackFlowListener, boolean z) {
        // Resolution and verification run on the io scheduler; results return to the main thread
        // before logging and the playback checks.
        PlaybackContentResolver.resolveTarget(contentData).flatMap(target -> {
            return (Single<ContentData>) PlaybackContentResolver.verifyPlayable(false, target);
        }).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnError(th -> {
            RemoteLogHub.getInstance().log("x0", EventConstants.LogLevel.ERROR, "Failed to acquire playable content with error:" + th, new Object[0]);
            // Resolution and verification errors are logged and handled here, then continue on to
            // onError below.
            handleError(th, activity, contentData, z);
        }).flatMap(data -> {
            // Checks run with a timing state built from the content; once they complete, the same
            // content is passed on.
            return new PlaybackChecker().checkPlayback(activity, new PlaybackTimingState(data), true).andThen(Single.just(data));
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber() {
            @Override
            public void onSuccess(Object result) {
                ContentData content = (ContentData) result;
                // Clears any earlier profile wait before a new one may be stored.
                unsubscribePendingSelection();
                if (activity instanceof BasePlaybackActivity) {
                    ((BasePlaybackActivity) activity).currentContent = content;
                }
                Intent intent = new Intent();
                intent.putExtra("should_start_playback", true);
                intent.putExtra("close_details_on_playback_ended", z);
                intent.putExtra("media_last_seek_position", i);
                // Intent.FLAG_ACTIVITY_SINGLE_TOP
                int[] flags = {536870912};
                ProfileManager profileManager = ((AppComponent.RestClientComponent) AppManager.appComponent).getProfileManager();
                // If a profile must still be picked, profile selection opens now, and
                // onProfileSelected opens details with the same intent once selection reports
                // true.
                if (profileManager.isProfileSelectionNeeded()) {
                    pendingSubscription = profileManager.getProfileSelectionStatusObservable().subscribe(selected -> {
                        onProfileSelected(activity, content, flags, intent, selected);
                    });
                    ActivityLauncher.startUriForResult(activity, DeepLinkUrls.profileSelectionUrl(), flags, 0, null);
                } else {
                    ActivityLauncher.startUriForResult(activity, DeepLinkUrls.detailsUrl(content, null, true), flags, 0, intent);
                }
                // Success is reported as soon as a screen is launched, even while profile
                // selection is still pending.
                if (playbackFlowListener != null) {
                    playbackFlowListener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable th) {
                // Playback errors get the playback alert, resolver errors are only logged and
                // passed on here, and anything else goes to handleError.
                if (th instanceof PlaybackException) {
                    PlaybackAlerts.showPlaybackError(activity, null, th);
                } else if (!(th instanceof PlaybackResolverException)) {
                    handleError(th, activity, contentData, z);
                }
                RemoteLogHub.getInstance().log("x0", EventConstants.LogLevel.ERROR, "Error playing content. Message: " + th.getMessage(), new Object[0]);
                if (playbackFlowListener != null) {
                    playbackFlowListener.onError(th);
                }
            }
        });
    }

    /**
     * Starts with seek 0, no listener, and details kept open after playback ends.
     */
    public static Subscription startPlayback(Activity activity, ContentData contentData) {
        return startPlayback(activity, contentData, 0, null, false);
    }

    /**
     * Opens details with the saved intent only when selection succeeded; on false, it just clears
     * the wait.
     */
    public static void onProfileSelected(Activity activity, ContentData contentData, int[] iArr, Intent intent, Boolean bool) {
        unsubscribePendingSelection();
        if (bool.booleanValue()) {
            ActivityLauncher.startUriForResult(activity, DeepLinkUrls.detailsUrl(contentData, null, true), iArr, 0, intent);
        }
    }

    /**
     * Does nothing when no wait is pending.
     */
    public static void unsubscribePendingSelection() {
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
            pendingSubscription = null;
        }
    }

    /**
     * Like the two-argument form, but the caller chooses whether details close when playback ends.
     */
    public static Subscription startPlayback(Activity activity, ContentData contentData, boolean z) {
        return startPlayback(activity, contentData, 0, null, z);
    }

    /**
     * Null content returns null at once, and an IllegalArgumentException is reported to the
     * listener when one is given.
     */
    public static Subscription startPlayback(Activity activity, ContentData contentData, int i, PlaybackFlowListener playbackFlowListener, boolean z) {
        if (contentData != null) {
            // Subscribing to the login check first clears any pending profile wait through
            // SubscriptionCloser.
            return new PlaybackChecker().checkLogin(((AppComponent.RestClientComponent) AppManager.appComponent).getLoginController(), true).doOnSubscribe(SubscriptionCloser.instance).subscribe(() -> {
                ProfileManager profileManager = ((AppComponent.RestClientComponent) AppManager.appComponent).getProfileManager();
                // Profile selection is checked here before resolving, and resolveAndPlay checks it
                // again before opening details.
                if (profileManager.isProfileSelectionNeeded()) {
                    ActivityLauncher.startUri(activity, DeepLinkUrls.profileSelectionUrl());
                    pendingSubscription = profileManager.getProfileSelectionStatusObservable().subscribe(selected -> {
                        unsubscribePendingSelection();
                        if (selected) {
                            RemoteLogHub.getInstance().log("x0", EventConstants.LogLevel.DEBUG, "Profile selected successfully, now resolve content and start playback", new Object[0]);
                            resolveAndPlay(activity, contentData, i, playbackFlowListener, z);
                        }
                    });
                } else {
                    resolveAndPlay(activity, contentData, i, playbackFlowListener, z);
                }
            });
        }
        if (playbackFlowListener != null) {
            playbackFlowListener.onError(new IllegalArgumentException("ContentData is required"));
            return null;
        }
        return null;
    }

    public static void handleError(Throwable th, Activity activity, ContentData contentData, boolean z) {
        // Resolver failures go to ShareDialogPresenter with their error code and content; no
        // generic alert is shown.
        if (th instanceof PlaybackResolverException) {
            PlaybackResolverException exception = (PlaybackResolverException) th;
            new ShareDialogPresenter(activity, z).onResolutionError(activity, exception.mErrorCode, exception.mContent);
            return;
        }
        ErrorAlert.Builder builder = new ErrorAlert.Builder("MobilePlaybackFlowController error " + th);
        // Retry restarts with seek 0, no listener and details kept open, whatever the original
        // arguments were.
        builder.setRetryAction(() -> startPlayback(activity, contentData));
        builder.cause = th;
        builder.build().show(activity);
        RemoteLogHub.getInstance().log("x0", EventConstants.LogLevel.ERROR, "Playback Resolution failed with error: " + th, new Object[0]);
    }
}
