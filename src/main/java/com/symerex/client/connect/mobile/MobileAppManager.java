package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.media.client.app.core.analytics.Analytics;
import app.analytics.RemoteLogHub;
import com.media.client.app.core.di.AppModule;
import app.playback.checks.PlaybackChecker;
import app.offers.PurchaseManager;
import app.landing.Placeholder;
import app.eas.EasLifecycleListener;
import app.offer.details.v1.OfferPurchaseFlow;
import d.a.a.a.c.playback.ProfileSelectionDialogSource;
import com.media.client.util.device.DeviceIds;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.AppManagerTasks;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.mobile.eas.MobileEASController;
import com.symerex.client.rest.MobiRestConnector;
import com.quadro.tv.platform.R;

public class MobileAppManager extends AppManager {

    public static final String logTag = MobileAppManager.class.getSimpleName();
    public BroadcastReceiver launchReceiver;
    public BroadcastReceiver localeChangeReceiver;
    public static MessageWarden messageWarden;

    /**
     * Unregisters the two receivers that LaunchReceiverTask registers, so that task must have run
     * first. Also clears the prompt set by PlaybackInitTask.
     */
    @Override
    public void onTerminate() {
        unregisterReceiver(launchReceiver);
        unregisterReceiver(localeChangeReceiver);
        PlaybackChecker.consentPrompt = null;

        super.onTerminate();
    }

    /**
     * All four accessors return the same application context.
     */
    public static Context getAnalyticsContext() { return AppManager.appContext; }
    public static Context getCountlyContext() { return AppManager.appContext; }
    public static Context getFcmContext() { return AppManager.appContext; }
    public static Context getEasContext() { return AppManager.appContext; }

    public static class AnalyticsInitTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            OfferPurchaseFlow opf = new OfferPurchaseFlow(
                MobileAppManager.getAnalyticsContext(),
                ((AppModule.AppComponent) AppManager.component).getLoginController());
            // An instance that already exists is kept. The OfferPurchaseFlow is still constructed
            // on every run.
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
                DeviceIds.getDeviceId(MobileAppManager.getCountlyContext()),
                true,
                true,
                false
            );
        }
    }

    /**
     * Non-static, unlike most tasks here, so it needs an enclosing MobileAppManager instance.
     * These header values are fixed strings sent with REST requests.
     */
    public class LoggingHeaderTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Logging headers for REST requests
            MobiRestConnector.setLoggingHeader(
                "x-symerex-device-id",
                DeviceIds.getDeviceId(getAppManager()));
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
                logger.log(logTag, LogLevel.DEBUG, message);
            }
        }
    }

    // Restarts the application when it is launched from LMAO.
    public static class LaunchReceiverTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // The cast requires getAppManager to return a MobileAppManager.
            MobileAppManager appManager = (MobileAppManager)getAppManager();
            // The broadcast action name comes from resources.
            IntentFilter filter = new IntentFilter(getAppManager().getString(R.string.lmao_launch_target_app));
            appManager.launchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RemoteLogHub.getInstance().log(logTag, LogLevel.DEBUG, "#### Restarting application as launched from LMAO ####");
                    // restart application
                    Activity activity = AppManager.getCurrentActivity();
                    // The restart must be requested before the process is killed. killProcess ends
                    // this process, so nothing after it runs.
                    AppManager.appLifecycle.restart(activity, null);
                    Process.killProcess(Process.myPid());
                }
            };

            IntentFilter localeChangeIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            appManager.localeChangeReceiver = new LocaleChangeReceiver();
            // Both receivers are registered only here. onTerminate relies on these fields being
            // set.
            appManager.registerReceiver(appManager.launchReceiver, filter);
            appManager.registerReceiver(appManager.localeChangeReceiver, localeChangeIntentFilter);
        }
    }

    public static class MessageWardenInitTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
            // Replaces any earlier warden, and its pending queue goes with it.
            MobileAppManager.messageWarden = new MessageWarden();
        }
    }

    /**
     * Non-static task. The EAS controller and lifecycle listener are added only on non-TV devices.
     */
    public class EasControllerTask extends AppManagerTasks.AppTask {
        @Override
        public void perform() {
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
                // On TV the prompt is not set here, so it stays at its current value.
                PlaybackChecker.consentPrompt = new ProfileSelectionDialogSource();
            }
        }
    }
}
