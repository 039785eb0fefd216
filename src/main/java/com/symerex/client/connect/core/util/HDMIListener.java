/*
 * Decides whether the device is showing its picture on an external display and reports that to one
 * static StateListener. Cable and wireless-display broadcasts set hdmiPlugged and
 * wifiDisplayConnected, and a MediaRouter callback keeps the selected live-video route current.
 * isDisplayConnected merges these sources, and setHdmiConnected stores the result and notifies the
 * listener. dispose clears the flags and listener and removes the router callback.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRouter;
import android.media.MediaRouter.Callback;
import android.media.MediaRouter.RouteInfo;
import android.media.MediaRouter.SimpleCallback;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.AppUtils;
import app.analytics.RemoteLogHub;

/**
 * BroadcastReceiver to manage special cases where an Android device could be sending video streams
 * via HDMI or WiFi Display with external media router.
 */
public class HDMIListener extends BroadcastReceiver {
    public final static String TAG = HDMIListener.class.getSimpleName();

    /**
     * Static, so every instance notifies the same listener, and dispose on any instance clears it
     * for all.
     */
    public static StateListener stateListener;

    public Context context;
    public SecondaryDisplayListener secondaryDisplayListener;

    /**
     * Last merged result passed to setHdmiConnected, unlike the two flags below, which hold raw
     * per-source state.
     */
    public boolean hdmiConnected;
    public boolean hdmiPlugged = false; // HDMI cable. Last verified status.
    public boolean wifiDisplayConnected = false; // Mirroring through Wi-Fi Display. Last verified status.

    /**
     * Static bridge that lets the inner router callback call setHdmiConnected on its enclosing
     * listener.
     */
    public static void notifyHdmiConnected(HDMIListener listener, boolean connected) {
        listener.setHdmiConnected(connected);
    }

    /**
     * Inner, not static, so its callback can reach the enclosing HDMIListener and its flags.
     */
    public class SecondaryDisplayListener {
        public Callback routeCallback;

        public MediaRouter mediaRouter;
        public RouteInfo selectedRoute;

        public boolean presentationAvailable = false;

        public class MediaRouterCallback extends SimpleCallback {
            /**
             * Forwards the result to the outer listener, which logs it and notifies stateListener.
             */
            public final void notifyConnection(boolean connected) {
                HDMIListener.notifyHdmiConnected(HDMIListener.this, connected);
            }

            @Override
            public void onRouteAdded(MediaRouter router, RouteInfo route) {
                // Adding, changing and removing a route only records it, with no notification; a
                // later display or selection event picks it up.
                selectedRoute = route;
            }

            @Override
            public void onRouteChanged(MediaRouter router, RouteInfo route) {
                selectedRoute = route;
            }

            @Override
            public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
                selectedRoute = route;
                // Recomputes from all sources and notifies on both outcomes, because the
                // presentation display may have appeared or gone.
                notifyConnection(isDisplayConnected());
            }

            @Override
            public void onRouteRemoved(MediaRouter router, RouteInfo route) {
                selectedRoute = route;
            }

            @Override
            public void onRouteSelected(MediaRouter router, int type, RouteInfo route) {
                selectedRoute = route;

                // A selection is reported only when it yields a connection, so selecting a local
                // route sends nothing.
                if (isDisplayConnected()) {
                    notifyConnection(true);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, int type, RouteInfo route) {
                selectedRoute = route;
                // Reports false straight away without calling isDisplayConnected, so an unselect
                // gives false even while a cable flag is set.
                notifyConnection(false);
            }
        }


        public SecondaryDisplayListener(Context context) {
            mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            // Reads the current live-video route once so presentationAvailable is right before any
            // callback arrives.
            selectedRoute = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if (selectedRoute != null) {
                presentationAvailable = selectedRoute.getPresentationDisplay() != null;
            }

            routeCallback = new MediaRouterCallback();

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Adding callback {}", routeCallback);

            // Registers for live-video route events; the callback stays registered until dispose
            // removes it.
            mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
        }
    }

    /**
     * Notified when the connection state to an external display changes.
     */
    public interface StateListener {

        /**
         * If isConnected is true then any screen is being mirrored to another screen via HDMI or Wi-Fi Display
         * else there is no connection established and the device is good to use with its own screen.
         *
         * @param isConnected True if device connected via HDMI or Wi-Fi Display with another screen.
         *                    False otherwise.
         */
        void onHdmiStateChanged(boolean isConnected);
    }

    /**
     * For example, with no cable or wireless flag but a valid presentation display on the selected
     * route, the result is true; on TV it is always false.
     */
    public boolean isDisplayConnected() {
        boolean connected = false;
        boolean secondaryDisplayAvailable = false;
        if (secondaryDisplayListener != null) {
            if (secondaryDisplayListener.selectedRoute != null) {
                Display presentation = secondaryDisplayListener.selectedRoute.getPresentationDisplay();
                // Refreshes the cached availability from the route's current display, and a
                // display that is no longer valid counts as unavailable.
                secondaryDisplayListener.presentationAvailable = presentation != null ? presentation.isValid() : false;
            }
            secondaryDisplayAvailable = secondaryDisplayListener.presentationAvailable;
        }

        if (AppManager.isTv()) {
            connected = false; // Display mirroring is ignored on TV devices
        } else if (hdmiPlugged || wifiDisplayConnected || secondaryDisplayAvailable) {
            connected = true;
        }

        return connected;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        // Each block below checks its own action string, updates one flag from the extras, then
        // pushes the merged state to the listener. Unknown actions change nothing.
        final String action = intent.getAction();
        final Bundle extras = intent.getExtras();

        if ("com.samsung.wfd.STATE_CHANGED".equals(action) && extras != null) {
            int wfdState = extras.getInt("wfd_state");
            // States 3 and 5 set the flag and state 1 clears it; any other value leaves the last
            // known state.
            if (wfdState == 3 || wfdState == 5) {
                wifiDisplayConnected = true;
            } else if (wfdState == 1) {
                wifiDisplayConnected = false;
            }

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED".equals(action) && extras != null) {
            // Only state 5 counts as connected here; every other value clears the flag.
            wifiDisplayConnected = extras.getInt("wfd_state") == 5;

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED".equals(action) && extras != null) {
            int wState = extras.getInt("wireless_display_mirroring_state");
            // State 2 sets the flag and state 1 clears it; other values keep the last state.
            if (wState == 2) {
                wifiDisplayConnected = true;
            } else if (wState == 1) {
                wifiDisplayConnected = false;
            }

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.sonyericsson.intent.action.HDMI_EVENT".equals(action) && extras != null) {
            String state = extras.getString("com.sonyericsson.intent.extra.HDMI_STATE");
            // The state is matched by substring, so any value containing HDMI_IN_USE counts as
            // plugged.
            if (state.contains("HDMI_IN_USE")) {
                hdmiPlugged = true;
            } else {
                hdmiPlugged = false;
            }

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.motorola.intent.action.externaldisplaystate".equals(action) && extras != null) {
            int state = extras.getInt("hdmi");
            if (state == 1) {
                hdmiPlugged = true;
            } else {
                hdmiPlugged = false;
            }

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.lge.bridge.HDMI_STATUS".equals(action) || "android.intent.action.HDMI_PLUG".equals(action)) {
            // Both actions use an int where 1 means plugged; the platform action reads the state
            // extra, and the other reads status only when extras exist, otherwise staying at 0.
            int state = 0; // Status disconnected by default

            if (action.equals("android.intent.action.HDMI_PLUG")) {
                state = intent.getIntExtra("state", 0);
            } else if (extras != null) {
                state = extras.getInt("status");
            }

            if (state == 1) { // Connection status
                hdmiPlugged = true;
            } else { // Disconnection status
                hdmiPlugged = false;
            }

            setHdmiConnected(isDisplayConnected());
        }

        // These two actions carry no extras; the action name alone sets or clears the cable flag.
        if ("HDMI_CABLE_CONNECTED".equals(action)) {
            hdmiPlugged = true;

            setHdmiConnected(isDisplayConnected());
        }

        if ("HDMI_CABLE_DISCONNECTED".equals(action)) {
            hdmiPlugged = false;

            setHdmiConnected(isDisplayConnected());
        }

        if ("android.intent.action.HDMI_PLUGGED".equals(action)) {
            // A local variable shadows the field, so the boolean extra is written back through
            // this explicitly.
            boolean hdmiPlugged = false; // Disconnected by default

            if (action.equals("android.intent.action.HDMI_PLUGGED")) {
                hdmiPlugged = intent.getBooleanExtra("state", false);
            }

            this.hdmiPlugged = hdmiPlugged;

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.htc.MIRROR_DISPLAY_STATE_CHANGED".equals(action) && extras != null) {
            int state = extras.getInt("mirror_display_state");
            // States 2 and 3 count as connected and every other value clears the flag.
            if (state == 2 || state == 3) { // Connection states
                hdmiPlugged = true;
            } else { // Disconnection states
                hdmiPlugged = false;
            }

            setHdmiConnected(isDisplayConnected());
        }

        String wfdPrivateAction;
        // The wireless-display action name depends on the manufacturer check and the OS version,
        // and only the chosen name is handled on a given device.
        if ("samsung".contains(Build.MANUFACTURER.toLowerCase()) && AppUtils.isNougatOrLater()) {
            wfdPrivateAction = "com.samsung.intent.action.WIFI_DISPLAY";
        } else {
            wfdPrivateAction = "android.intent.action.WIFI_DISPLAY";
        }

        if (wfdPrivateAction.equals(action)) {
            int state = intent.getIntExtra("state", 0); // Disconnected by default
            // State 1 means connected; a missing extra reads as 0 and clears the flag.
            wifiDisplayConnected = state == 1; // Connection status

            setHdmiConnected(isDisplayConnected());
        }

        if ("com.sonymobile.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED".equals(action) && extras != null) {
            int state = extras.getInt("com.sonymobile.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE");
            // States 4 and 5 count as connected and all other values clear the flag.
            wifiDisplayConnected = state == 4 || state == 5; // Connection states

            setHdmiConnected(isDisplayConnected());
        }
    }

    /**
     * Notifies on every call, even when the value has not changed, so a listener may see repeated
     * identical states.
     */
    public final void setHdmiConnected(boolean hdmiConnected) {
        this.hdmiConnected = hdmiConnected;

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "isHdmiConnected set to {}", this.hdmiConnected);

        if (stateListener != null) {
            stateListener.onHdmiStateChanged(hdmiConnected);
        }
    }

    /**
     * Must run when the receiver is no longer wanted, otherwise the router keeps calling back into
     * this instance.
     */
    public void dispose() {
        hdmiPlugged = false;
        wifiDisplayConnected = false;

        stateListener = null;
        context = null;

        if (secondaryDisplayListener != null) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "disposing SecondaryDisplayListener, removing callback {}", secondaryDisplayListener.routeCallback);

            // Removes the exact callback object that was registered, then drops the references.
            secondaryDisplayListener.mediaRouter.removeCallback(secondaryDisplayListener.routeCallback);
            secondaryDisplayListener.routeCallback = null;

            secondaryDisplayListener = null;
        }
    }
}
