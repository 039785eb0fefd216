/*
 * Runs the client's post-authentication login work as one task sequence. build(Context) first
 * cancels any earlier sequence held in the static subscription. createSequence then pulls services
 * from the app's RestClientComponent, adds the startup tasks in a fixed order and converts the
 * resulting TaskSequence to a Completable. The static build(Completable, Context) wraps that
 * Completable in a Single which, on completion, broadcasts a REFRESH_UI intent and emits true.
 * enableBackgroundVending must be called before build(Context), since the flag is only read when
 * the tasks are created.
 */
package com.symerex.client.connect.core.login;

import android.content.Context;
import android.content.Intent;

import rx.Completable;
import rx.Subscription;
import rx.Single;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager;
import com.symerex.client.connect.core.login.tasks.SuspendAccountCheckTask;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration;
import com.symerex.client.vending.VendingManager;

import app.analytics.RemoteLogHub;
import app.content.Preferences;
import app.di.AppComponent;
import app.recordings.manage.RefreshPolicyHandler;
import app.task.sequence.ContextTask;
import app.task.sequence.TaskSequence;
import app.startup.tasks.AuthenticatedVendingTask;
import app.startup.tasks.EnvironmentCheckTask;
import app.startup.tasks.EpgFilterTask;
import app.startup.tasks.EulaUpdateTask;
import app.startup.tasks.InitPersonalizationTask;
import app.startup.tasks.LocationInitTask;
import app.startup.tasks.RemoteLoggingTask;
import app.startup.tasks.StartupTemplateTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains logic for building/running the sequence of tasks to be executed
 * once the Auth service has completed its tasks.
 */
public class LoginSequenceBuilder {

    public static final String TAG = LoginSequenceBuilder.class.getSimpleName();
    /**
     * Passed to AuthenticatedVendingTask when createSequence runs; later changes do not affect a
     * sequence already built.
     */
    public boolean mEnableBackgroundVending = false;

    // reference to in-progress sequence
    public static Subscription mSequenceSubscription;


    /**
     * Prepares and runs the tasks necessary to be executed after Auth is completed
     * @param context_ Context
     */
    public Single<Boolean> build(final Context context_) {
        Single<Boolean> loginSequence;
        // Runs before the new sequence is created, so an earlier login run that is still
        // subscribed is cancelled first.
        unsubscribeSequenceSubscription();
        Completable sequence = createSequence(context_);
        loginSequence = build(sequence, context_);
        return loginSequence;
    }


    /**
     * Enabling background vending will result in vending happening in the background
     * @param enable_ True to enable background vending
     */
    public LoginSequenceBuilder enableBackgroundVending ( boolean enable_ ) {
        // Returns this so the call can be chained directly into build.
        mEnableBackgroundVending = enable_;
        return this;
    }


    /**
     * Creates a sequence of {@link ContextTask} objects that execute
     * when {@link #build(Context)} is called. Basically runs through the login process on the client.
     * @param context_ Context
     * @return  Completable
     */
    private Completable createSequence(final Context context_) {

        // Requires AppManager.component to be a RestClientComponent; every service below comes
        // from it.
        AppComponent.RestClientComponent component = ((AppComponent.RestClientComponent) AppManager.component);

        ProfileManager profileManager = component.getProfileManager();
        RefreshPolicyHandler loginController = component.getRestDataSource();
        AuthController authController = component.getAuthController();

        List<ContextTask> tasks = new ArrayList<>();
        // The list starts with remote logging, location, environment check and authenticated
        // vending, in the order added.
        tasks.add(new RemoteLoggingTask(context_, RemoteLoggingManager.INSTANCE));

        tasks.add(new LocationInitTask(context_, component.getDeviceState()));
        tasks.add(new EnvironmentCheckTask(context_));
        tasks.add(new AuthenticatedVendingTask(mEnableBackgroundVending, authController, profileManager, VendingManager.getInstance(), component.getClientDictionary(), context_));

        // The list goes in first and the remaining seven tasks follow it, so the sequence holds
        // eleven tasks ending with EPG filtering.
        TaskSequence.SequenceBuilder<ContextTask> builder = new TaskSequence.ContextSequenceBuilder();
        builder.addTasks(tasks);

        builder.addTasks(
                new SuspendAccountCheckTask(context_, profileManager),
                new InitializeRecordingManager(RecordingManager.INSTANCE, authController, profileManager, loginController,
                        Preferences.getInstance(), context_),
                new EulaUpdateTask(profileManager, Preferences.getInstance(), context_),
                new DeviceRegistration(component.getDeviceManager(),
                        component.getLoginController(), DeviceRegistration.SequenceType.LOGIN, context_),
                new StartupTemplateTask(context_, profileManager, Preferences.getInstance(),
                        component.appComponent.urlTemplatesProvider.get(), component.getClientSession(), AppManager.platformServices),
                new InitPersonalizationTask(component.getActiveProfile(), context_),
                new EpgFilterTask(context_)
        );

        return builder.build().toCompletable();
    }

    /**
     * Unsubscribe from prior iteration of login sequence
     */
    public static void unsubscribeSequenceSubscription(){
        // The reference is nulled only when this call unsubscribes it; one that is already
        // unsubscribed is left in place and skipped on later calls.
        if(mSequenceSubscription != null && !mSequenceSubscription.isUnsubscribed()){
            mSequenceSubscription.unsubscribe();
            mSequenceSubscription = null;
        }
    }

    /**
     * Wraps the task sequence in a Single that broadcasts a UI refresh and emits true
     * once the sequence has completed.
     */
    public static Single<Boolean> build(Completable completable_, final Context context) {

        // The OnSubscribe runs once per subscriber to the returned Single, and each run subscribes
        // to completable_ again.
        Single.OnSubscribe<Boolean> onSubscribe = singleSubscriber -> completable_.subscribe(() -> {
                    Boolean isLoginSequenceCompleted = true;
                    RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "sLoginSeqComplete.set: {}", isLoginSequenceCompleted);
                    // The REFRESH_UI broadcast goes out on completion before true is emitted, even
                    // when the subscriber has already unsubscribed.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.symerex.mobiconnect.REFRESH_UI"));
                    RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "REFRESH_UI complete");
                    if (!singleSubscriber.isUnsubscribed()) {
                        RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "post auth login sequence complete, calling subscriber");
                        singleSubscriber.onSuccess(isLoginSequenceCompleted);
                    } else {
                        RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.INFO, "post auth login sequence complete, but subscriber is unsubscribed");
                    }
                    // Called after emitting, so the shared static subscription is released once
                    // the sequence has finished.
                    unsubscribeSequenceSubscription();
                },
                throwable -> {
                    // On failure nothing is broadcast and the static subscription is left as it
                    // is; the error reaches the subscriber only if it is still subscribed.
                    RemoteLogHub.getInstance().lazylog(TAG, EventConstants.LogLevel.ERROR,
                            "Login sequence error occurred {}", throwable);
                    if (!singleSubscriber.isUnsubscribed()) {
                        singleSubscriber.onError(throwable);
                    }
                }
        );

        // Nothing starts until the returned Single is subscribed.
        return Single.create(onSubscribe);
    }
}
