/*
 * Receives the result of a profile switch started by DefaultProfileMenuFragment and completes it
 * there, on the main thread. Both paths first end the playback block the fragment began. A failure
 * shows the fragment's error alert. A success logs a screen view, may show a toast, resets the UI
 * now or marks it pending, and notifies switchListener. Each path ends by unsubscribing this
 * subscriber.
 */
package app.profile.menu;

import android.content.Context;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;

import d.a.a.a.b.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.content.dictionary.Dictionary;

/**
 * Subscriber for the profile manager switch profile single
 */
public class SwitchProfileSubscriber extends SingleSubscriber {

    /**
     * The fragment that started the switch; its rowHost, router, flags and listener are read when
     * the result arrives.
     */
    public final DefaultProfileMenuFragment fragment;

    public SwitchProfileSubscriber(DefaultProfileMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable throwable) {
        ((TvControllerFragment) fragment.rowHost).endBlockingPlayback();
        // The alert is dropped when the fragment has no activity.
        fragment.showSwitchError(throwable);
        unsubscribe();
    }

    @Override
    public void onSuccess(Object data) {
        // The Single is untyped, so the result is cast to the Profile that was switched to.
        Profile profile = (Profile) data;

        ((TvControllerFragment) fragment.rowHost).endBlockingPlayback();

        Analytics.trackScreenView("Switch Profile");
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        ViewedScreenEvent event = new ViewedScreenEvent("Switch Profile");
        logHub.events.viewedScreens.onNext(event);

        Context context = fragment.getContext();
        // A null context means the fragment is detached, so the toast is skipped; it needs
        // showSwitchToast as well.
        if (fragment.showSwitchToast && context != null) {
            Dictionary d = Dictionary.getInstance();
            String msg = d.translate(StringIds.profile_switched, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name));
            ToastHelper.showToast(context, msg, ToastHelper.Duration.LONG);
        }

        // Reset the UI now if the fragment is resumed, otherwise once it resumes.
        if (fragment.isResumed()) {
            ((UiFlowNavigator) fragment.router).resetUI();
        } else {
            // The fragment's onResume reads this flag and resets the UI then.
            fragment.switchPending = true;
        }
        DefaultProfileMenuFragment.ProfileSwitchListener switchListener = fragment.switchListener;
        if (switchListener != null) {
            // Called after the reset has run or been deferred, and only when a listener was set.
            switchListener.onProfileSelected(profile);
        }

        unsubscribe();
    }

}
