/*
 * Sets up application-wide services at start-up through AppTask subclasses, each of whose perform
 * methods does one job: analytics and Countly setup, REST logging headers, Firebase token logging,
 * broadcast receivers, a locale check, the shared MessageWarden, and EAS and playback hooks that
 * apply only off TV. Static tasks reach the application through getAppManager(), while the
 * non-static ones need an enclosing MobileAppManager instance to be created. The two receiver
 * fields are filled by LaunchReceiverTask and read by LocaleChangeTask and onTerminate, and
 * onTerminate also clears the consent prompt that PlaybackInitTask sets.
 */
package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import app.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.di.AppComponent;
import app.playback.checks.PlaybackChecker;
import app.offers.PurchaseManager;
import app.landing.Placeholder;
import app.content.Preferences;
import app.eas.EasLifecycleListener;
import app.offer.details.v1.OfferPurchaseFlow;
import d.a.a.a.c.playback.ProfileSelectionDialogSource;
import app.track.model.StringUtils;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.AppManagerTasks;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.mobile.eas.MobileEASController;
import com.symerex.client.rest.MobiRestConnector;
import com.quadro.tv.platform.R;
import ly.count.android.sdk.Countly;

public class MobileAppManager extends AppManager {

    public static final String logTag = MobileAppManager.class.getSimpleName();
    public BroadcastReceiver launchReceiver;
    public BroadcastReceiver localeChangeReceiver;
    /**
     * Static, so the MessageWarden is reached without the application instance. It is null until
     * MessageWardenInitTask runs.
     */
    public static MessageWarden messageWarden;

    @Override
    public void onTerminate() {
        // Both receivers are assigned and registered only in LaunchReceiverTask, and these calls
        // pair with those registrations.
        unregisterReceiver(launchReceiver);
        unregisterReceiver(localeChangeReceiver);
        // Undoes the assignment made by PlaybackInitTask.
        PlaybackChecker.consentPrompt = null;

        super.onTerminate();
    }

    /**
     * All four accessors return the same AppManager.appContext.
     */
    public static Context getAnalyticsContext() { return AppManager.appContext; }
    public static Context getCountlyContext() { return AppManager.appContext; }
    public static Context getFcmContext() { return AppManager.appContext; }
    public static Context getEasContext() { return AppManager.appContext; }

    public static class AnalyticsInitTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Google Analytics: the tracker and the shared dimension sets the start-up tasks fill.
            d.a.a.a.b.analytics.Analytics.init(MobileAppManager.getAnalyticsContext());
            // The cast requires AppManager.component to implement RestClientComponent, otherwise
            // it throws ClassCastException.
            OfferPurchaseFlow opf = new OfferPurchaseFlow(
                MobileAppManager.getAnalyticsContext(),
                ((AppComponent.RestClientComponent) AppManager.component).getLoginController());
            // An OfferPurchaseFlow is built on every run, but an instance that is already set is
            // kept, so only the first one ever becomes PurchaseManager.instance.
            if (PurchaseManager.instance == null) {
                PurchaseManager.instance = opf;
            }
        }
    }

    public static class CountlyInitTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Initialise Countly analytics.
            Analytics.initCountly(getAppManager(),
                getAppManager().getString(R.string.countly_server_url),
                getAppManager().getString(R.string.countly_app_key),
                StringUtils.getDeviceId(MobileAppManager.getCountlyContext()),
                true,
                true,
                false
            );
        }
    }

    /**
     * Non-static: registers on this application the component callbacks that pass configuration
     * changes (orientation, locale) on to Countly. Countly's session start and stop per activity
     * come from AppLifecycle's activity tracker; configuration changes reach only the application.
     * Countly ignores the calls until CountlyInitTask has initialised it, and with Countly disabled
     * by the feature flag none are made.
     */
    public class CountlyStartTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // A new callback is registered on each run, so running the task twice would forward
            // each configuration change twice.
            registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (FeatureFlags.INSTANCE.getEnableCountly()) {
                        Countly.sharedInstance().onConfigurationChanged(newConfig);
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
    }

    /**
     * Non-static: a locale change while the process was not running reaches no receiver, so the
     * locale of the last run is kept in the preferences and a differing one is handed to this
     * application's LocaleChangeReceiver (registered by LaunchReceiverTask, which runs first).
     */
    public class LocaleChangeTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            SharedPreferences prefs = Preferences.getInstance().preferences;
            // Uses the Locale.toString form, for example en_US.
            String current = Locale.getDefault().toString();
            String last = prefs.getString("last_locale", null);
            // The current locale is saved before the comparison, so the next run compares against
            // it even if the receiver call below throws. apply() updates the in-memory preferences
            // at once and writes to disk in the background.
            prefs.edit().putString("last_locale", current).apply();
            // Example: with de_DE stored and en_US current, the receiver is called. On a first run
            // with nothing stored, or with an unchanged locale, nothing more happens.
            if (last != null && !last.equals(current)) {
                // Called directly rather than broadcast, so only this application's receiver sees
                // the intent. It throws NullPointerException if localeChangeReceiver has not been
                // assigned yet.
                localeChangeReceiver.onReceive(MobileAppManager.this, new Intent(Intent.ACTION_LOCALE_CHANGED));
            }
        }
    }

    public class LoggingHeaderTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Logging headers for REST requests
            MobiRestConnector.setLoggingHeader(
                "x-symerex-device-id",
                StringUtils.getDeviceId(getAppManager()));
            MobiRestConnector.setLoggingHeader(
                "x-symerex-operator",
                "quadro");
            MobiRestConnector.setLoggingHeader(
                "x-symerex-app-version",
                "1.28.3");
        }
    }

    public static class FirebaseTokenLogTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Firebase Cloud Messaging (FCM) token
            if (!FirebaseApp.getApps(MobileAppManager.getFcmContext()).isEmpty()) {
                RemoteLogHub logger = RemoteLogHub.getInstance();
                StringBuilder builder = new StringBuilder("Firebase device registration token: ");
                // Read the stored token, starting a sync when it needs a refresh.
                String message = builder.append(FirebaseInstanceId.getInstance().getToken()).toString();
                // getToken() can return null before a token exists, and StringBuilder then appends
                // the text null.
                logger.log(logTag, LogLevel.DEBUG, message);
            }
        }
    }

    // Restarts the application when it is launched from LMAO.
    public static class LaunchReceiverTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            MobileAppManager appManager = (MobileAppManager)getAppManager();
            // The action comes from a string resource, so the sender must use exactly that action
            // for the receiver to fire.
            IntentFilter filter = new IntentFilter(getAppManager().getString(R.string.lmao_launch_target_app));
            appManager.launchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RemoteLogHub.getInstance().log(logTag, LogLevel.DEBUG, "#### Restarting application as launched from LMAO ####");
                    // restart application
                    Activity activity = AppManager.getCurrentActivity();
                    // The relaunch is requested first, and then the current process is killed.
                    AppManager.appLifecycle.relaunchApp(activity, null);
                    Process.killProcess(Process.myPid());
                }
            };

            IntentFilter localeChangeIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            appManager.localeChangeReceiver = new LocaleChangeReceiver();
            // Both receivers are registered on the application itself and stay registered until
            // onTerminate unregisters them.
            appManager.registerReceiver(appManager.launchReceiver, filter);
            appManager.registerReceiver(appManager.localeChangeReceiver, localeChangeIntentFilter);
        }
    }

    public static class MessageWardenInitTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Each run replaces the static warden, dropping the queue and machine state of the
            // previous one.
            MobileAppManager.messageWarden = new MessageWarden();
        }
    }

    public class EasControllerTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // TV builds get no EAS controller and no lifecycle listener.
            if (!AppManager.isTv()) {
                MobileEASController easController = new MobileEASController(MobileAppManager.getEasContext());
                AppManager.appLifecycle.addListener(new EasLifecycleListener(easController));
            }
        }
    }

    public static class PlaybackInitTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            if (!AppManager.isTv()) {
                // On TV, consentPrompt is left as it is.
                PlaybackChecker.consentPrompt = new ProfileSelectionDialogSource();
            }
        }
    }
}
