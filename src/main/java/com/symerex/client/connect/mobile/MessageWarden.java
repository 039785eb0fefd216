/*
 * Runs a two-state machine, idle and show, where show is entered through a ShowEulaTask, and
 * provides the static handlers the overlay's dialog and links call. Integer entries wait in
 * pendingShows. When the overlay is dismissed, onOverlayDismissed re-enters show while entries
 * remain and returns to idle once the queue is empty. The static handlers record EULA acceptance
 * in the preferences and, when there is an active profile, on the server. They close the app when
 * the dialog is dismissed without acceptance, and report each screen view to both Analytics and
 * RemoteLogHub.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;
import android.view.View;

import app.util.TextBuilders;
import app.base.AppStrings;
import app.base.BaseActivity;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.Preferences;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.image.DialogHolder;
import d.a.a.a.b.analytics.Analytics;
import app.statemachine.State;
import app.statemachine.StateGraph;
import app.statemachine.StateMachine;
import app.statemachine.Transition;
import app.landing.ClearDialogTask;
import app.landing.DismissDialogTask;
import app.landing.DismissPendingDialogTask;
import app.landing.RemoveMessageTask;
import app.landing.ShowEulaTask;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.Profile;
import com.quadro.tv.platform.R;

import java.util.PriorityQueue;

public class MessageWarden extends StateGraph {
    public DialogHolder overlayController;
    // Ignores messages that are already queued.
    public PriorityQueue<Integer> pendingShows = new PriorityQueue<Integer>() {
        @Override
        public boolean offer(Integer integer) {
            // PriorityQueue.add delegates to offer, so add is deduplicated as well. Example: with
            // 4 queued, offer(4) returns false and the size stays 1, while offer(7) queues it, and
            // the smallest value sits at the head. A null is not found by contains, so super.offer
            // is reached and throws NullPointerException.
            return !super.contains(integer) ? super.offer(integer) : false;
        }
    };

    public MessageWarden() {
        super();
        State idle = new State("idle", new ClearDialogTask(this), null);
        State show = new State("show", new ShowEulaTask(this), new RemoveMessageTask(this));
        addState(idle);
        addState(show);
        // These names are the strings passed to machine.transition. Only showToShow runs
        // DismissDialogTask while leaving and re-entering show, and only showToIdle runs
        // DismissPendingDialogTask.
        addTransition("idleToShow", new Transition(idle, show, null));
        addTransition("showToShow", new Transition(show, show, new DismissDialogTask(this)));
        addTransition("showToIdle", new Transition(show, idle, new DismissPendingDialogTask(this)));
        // The machine starts in idle. onOverlayDismissed fires only the two transitions out of
        // show.
        machine = new StateMachine(idle, null);
    }

    public static void onEulaDialogDismiss(DialogInterface dialog) {
        boolean eulaAccepted = Preferences.getInstance().isEulaAccepted();
        // Any dismissal without acceptance recorded in the preferences ends the app, so the EULA
        // cannot be skipped by closing the dialog.
        if (!eulaAccepted) {
            AppUtils.closeApp();
        }
    }

    public static void trackEulaOverlayView(DialogInterface dialog) {
        String screenName = "OBE/EULA Overlay";
        // The same screen name goes to Analytics and, as a ViewedScreenEvent, onto RemoteLogHub's
        // screenViews stream.
        Analytics.trackScreenView(screenName);
        RemoteLogHub eventLogger = RemoteLogHub.getInstance();
        ViewedScreenEvent viewScreenEvent = new ViewedScreenEvent(screenName);
        eventLogger.eventBus.screenViews.onNext(viewScreenEvent);
    }

    public void onOverlayDismissed(DialogInterface dialog) {
        // Nothing is removed from the queue here. Example: a queue holding [3] fires showToShow,
        // and an empty queue fires showToIdle.
        if (!pendingShows.isEmpty()) {
            machine.transition("showToShow");
        } else {
            machine.transition("showToIdle");
        }
    }

    public static void onPrivacyPolicyClick(BaseActivity activity, View view) {
        String privacyPolicyUrl = activity.getString(R.string.privacy_policy_link_url);
        DeepLinkUrls.openWebView(activity, privacyPolicyUrl, activity.getString(R.string.privacy_policy), null, false);
        String screenName = "OBE/Privacy Policy";
        Analytics.trackScreenView(screenName);
        RemoteLogHub eventLogger = RemoteLogHub.getInstance();
        ViewedScreenEvent viewScreenEvent = new ViewedScreenEvent(screenName);
        eventLogger.eventBus.screenViews.onNext(viewScreenEvent);
    }

    public static void onEulaAccepted(BaseActivity activity, DialogInterface dialog, int which) {
        ProfileManager profileManager = ProfileManager.getInstance();
        final Profile activeProfile = profileManager.getActiveProfile();
        if (activeProfile != null) {
            // The flag is set on the profile object before the server call, so it stays true
            // locally even if the update fails.
            activeProfile.eula_accepted = "true";
            // Runs asynchronously, and the callbacks below are delivered on the Android main
            // thread.
            profileManager.updateProfile(activeProfile)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(t -> {
                    // Only MobiErrorException failures are logged, and other errors pass through
                    // without a log entry.
                    if (t instanceof MobiErrorException) {
                        MobiErrorException restException = (MobiErrorException)t;
                        RemoteLogHub.getInstance().log("MessageWarden", LogLevel.WARN,
                            new StringBuilder("ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: ")
                                .append(restException.getErrorMessage())
                                .toString());
                    }
                })
                .doAfterTerminate(() -> {
                    // doAfterTerminate runs after both success and error, so acceptance is stored
                    // in the preferences whatever the server answers.
                    Preferences.getInstance().setEulaAccepted(true);
                    Analytics.trackScreenView(activity.getScreenName());
                })
                .subscribe();
        } else {
            // With no active profile there is no server update, and acceptance is stored at once.
            Preferences.getInstance().setEulaAccepted(true);
            Analytics.trackScreenView(activity.getScreenName());
        }
        // Runs immediately, before the asynchronous profile update in the branch above has
        // finished.
        activity.logScreenView();
    }

    public static void onEulaLinkClick(BaseActivity activity, View view) {
        StringBuilder uri = new StringBuilder().append(DeepLinkUrls.baseUrl());
        // Joins the app context, the EULA path, the base URL, "?" and a fixed isDeepLink=false
        // query in that order, and starts the resulting URI.
        ActivityLauncher.startUri(activity,
            TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_eula, uri, "?", "isDeepLink=false"));
    }
}
