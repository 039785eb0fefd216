/*
 * Receives connectivity and airplane-mode broadcasts for the app. On a connectivity change it
 * refreshes the network type in logging and analytics, records the state, and tells each
 * registered NetworkListener about the connection or the disconnection. Turning airplane mode on
 * opens a dialog whose buttons both close the app. The class also builds the no-network error
 * dialog and is reached through a lazily created static instance.
 */
package com.symerex.client.connect.core.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.crashlytics.Crashlytics;
import com.symerex.client.util.NetworkUtil;

import app.base.AppStrings;
import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.DeviceInfo;
import app.content.AppUtils;
import app.alert.ErrorAlert;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Network Manager
 *
 */
public class NetworkManager extends BroadcastReceiver {
    public final static String TAG = NetworkManager.class.getSimpleName();

    /**
     * Application context taken when the instance is built, used by isNetworkConnected.
     */
    public Context context = AppManager.getAppContext();

    public static NetworkManager instance;
    /**
     * Copy-on-write, so listeners can be added or removed while a broadcast is being dispatched;
     * iteration uses a snapshot and duplicates are ignored.
     */
    public Set<NetworkListener> networkListeners = new CopyOnWriteArraySet<>();

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }

        return instance;
    }

    public interface NetworkListener {

        void onNetworkConnected(NetworkUtil.NetworkState networkState);

        void onNetworkDisconnected();
    }

    public boolean isNetworkConnected() {
        return NetworkUtil.isConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Skips the sticky broadcast replayed at registration, so listeners hear only real
            // changes after that.
            if (isInitialStickyBroadcast()) {
                return;
            }

            boolean connected = NetworkUtil.isConnected(context);
            if (connected) {
                // The logging context's network type and the analytics info are refreshed only
                // while connected, before listeners run.
                RemoteLogHub.getInstance().eventContext.deviceInfo.DeviceNetworkType = NetworkUtil.getNetworkType(context);
                Analytics.updateNetworkInfo();
            }

            NetworkUtil.NetworkState state = NetworkUtil.getNetworkState(context);
            recordNetworkType(state);

            if (connected) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "Network Connected.");

                for (NetworkListener listener : networkListeners) {
                    listener.onNetworkConnected(state);
                }
            } else {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "Network Disconnected.");

                for (NetworkListener listener : networkListeners) {
                    listener.onNetworkDisconnected();
                }
            }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            if (NetworkUtil.isAirplaneModeOn(context)) {
                showAirplaneModeDialog(context);
            }
        }
    }

    /**
     * Shown without an activity and not cancelable, so the user must choose settings or exit.
     */
    public void showAirplaneModeDialog(final Context context) {
        SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
        builder.titleId = AppStrings.airplane_mode_error_title;
        builder.messageId = AppStrings.airplane_mode_error_message;
        builder.setCancelable(false);
        builder.positiveButtonTextId = AppStrings.airplane_mode_error_exit_button;
        builder.negativeButtonTextId = AppStrings.airplane_mode_settings_button;
        // Both buttons end the app; the settings button first starts the airplane mode settings
        // screen.
        builder.buttonListener = which -> {
            if (which == Dialog.BUTTON_NEGATIVE) {
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                // NEW_TASK is needed to start an activity from a context that may not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            AppUtils.closeApp();
        };

        builder.showWithoutActivity();
    }

    public static void showNoNetworkDialog(final Runnable okCallback) {
        ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR);
        builder.titleId = AppStrings.no_network_error_title;
        builder.messageId = AppStrings.network_connection_error;
        builder.analyticsType = "No connection";
        // Dismissing runs the optional callback, resets the startup sequence and then closes the
        // app, so there is no path back into the app from this dialog.
        builder.dismissListener = type -> {
            if (okCallback != null) {
                okCallback.run();
            }

            AppManager.appLifecycle.startupSequence.reset();

            AppUtils.closeApp();
        };
        builder.persistent = true;
        builder.positiveButtonTextId = AppStrings.close;

        builder.showWithoutActivity();
    }

    public void recordNetworkType(NetworkUtil.NetworkState byteStats) {
        DeviceInfo dimensions = Analytics.deviceInfo;
        if (dimensions != null) {
            // Writes the analytics network type into dimension slot 2 only when device info has
            // been set up; the crash-report key below is always written.
            dimensions.setDimension(2, byteStats.gaNetworkType.mGANetworkType);
        }

        Crashlytics.setCustomKey("network_type", byteStats.networkType.mNetworkType);
    }
}
