/*
 * Gives screen activities a shared lifecycle. A delegate registers a refresh receiver on create
 * and unregisters it on destroy, subscribes on resume, and drops its alert subscriber on pause.
 * The ScreenView callbacks send alerts to be shown on this activity and send refresh actions to
 * the subclass's refreshUI. Subscriptions to the startup sequence and to language changes are kept
 * in fields and released by the unsubscribe methods.
 */
package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreActivityDelegate;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.content.PermissionManager;
import app.di.AppComponent;
import app.alert.AlertQueue;
import app.alert.BaseAlert;
import app.alert.ErrorAlert;

import androidx.appcompat.app.AppCompatActivity;

import rx.Subscriber;
import rx.Subscription;

abstract public class BaseActivity extends AppCompatActivity implements ScreenView {
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Startup-sequence subscription, set to null once unsubscribed so a second unsubscribe does
     * nothing.
     */
    public Subscription mSubscription;
    public Subscription mLanguageChangedObservable;
    public Handler mHandler;
    public CoreActivityDelegate mActivityDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must exist before the later callbacks use it, because none of them checks
        // it for null.
        mActivityDelegate = new CoreActivityDelegate(this);
        mHandler = new Handler(getMainLooper());
        mActivityDelegate.registerRefreshReceiver();
    }

    @Override
    public void onDestroy() {
        mActivityDelegate.unregisterRefreshReceiver();
        BaseAlert.resetQueue();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public abstract void logScreenView();

    public String getScreenName() {
        return null;
    }

    // ScreenView callback
    @Override
    public void onAlert(BaseAlert alert) {
        // Error alerts are shown with the subclass's dismiss listener so the screen can react when
        // they close; any other alert simply shows itself on this activity.
        if (alert instanceof ErrorAlert) {
            AlertQueue.getInstance();
            ((ErrorAlert) alert).showError(this, getOnErrorListener());
        }
        else {
            AlertQueue.getInstance();
            alert.show(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    // ScreenView callback
    @Override
    public final void onRefreshAction(final String refreshAction) {
        // Final, so subclasses change refresh behaviour only through refreshUI.
        refreshUI(refreshAction);
    }

    public abstract void refreshUI(String refreshAction);

    public abstract ErrorAlert.ErrorDismissListener getOnErrorListener();

    @Override
    public void onResume() {
        super.onResume();
        mActivityDelegate.subscribe();
        // Runs on every resume, so a screen is logged again each time the user comes back to it.
        logScreenView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes the delegate's alert subscriber if it holds one, then clears it; onResume
        // calls subscribe again.
        Subscriber<BaseAlert> alertSubscriber = mActivityDelegate.getSubscription();
        if (alertSubscriber != null) {
            alertSubscriber.unsubscribe();
        }
        mActivityDelegate.setSubscription(null);
    }

    public void subscribeToStartupSequence(Refreshable startupRefreshable) {
        // On completion the refreshable runs before the subscription is released. On error the
        // failure is only logged, so refresh never runs after a failed startup.
        mSubscription = AppManager.appLifecycle.startupSequence.getSequence().subscribe(() -> {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "this is an activity subscribing to on complete()", new Object[0]);
            startupRefreshable.refresh();
            unSubscribeToStartupSequence();
        }, t -> {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "this is an activity subscribing to on error(), message {}", new Object[]{t.getMessage()});
            unSubscribeToStartupSequence();
        });
    }

    public void subscribeToDictionaryLanguageChangedObservable() {
        // Does nothing on TV. Any earlier subscription is dropped first, so repeated calls never
        // stack listeners, and each language change relaunches the app from this activity. The
        // cast requires the app component to be a RestClientComponent.
        if(!AppManager.isTv()) {
            unsubscribeToDictionaryLanguageChangedObservable();
            mLanguageChangedObservable = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary()
                    .languageState.languageChangedObservable.subscribe(o -> {
                AppManager.appLifecycle.relaunchApp(this, null);
            });
        }
    }

    public void unSubscribeToStartupSequence() {
        if (mSubscription != null)  {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    public void unsubscribeToDictionaryLanguageChangedObservable() {
        if (mLanguageChangedObservable != null) {
            mLanguageChangedObservable.unsubscribe();
            mLanguageChangedObservable = null;
        }
    }
}
