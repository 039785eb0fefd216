package com.symerex.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads the device's connectivity: whether a network is up, and of which kind.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * The network kind as the analytics dimension reports it. value is the lower-case id sent with
     * requests, mGANetworkType the dimension label.
     */
    public enum GANetworkType {
        OFFLINE("none", "Offline"),
        WIFI("wifi", "WiFi"),
        ETHERNET("ethernet", "Ethernet"),
        CELLULAR("cellular", "Cellular");

        public final String value;
        public final String mGANetworkType;

        GANetworkType(String value, String gaNetworkType) {
            this.value = value;
            this.mGANetworkType = gaNetworkType;
        }
    }

    /**
     * A snapshot of the active network. type and networkType hold the same NetworkType; both names
     * are read.
     */
    public static final class NetworkState {
        public final boolean connected;
        public final NetworkType type;
        public final NetworkType networkType;
        public final GANetworkType gaNetworkType;

        NetworkState(boolean connected, NetworkType type, GANetworkType gaNetworkType) {
            this.connected = connected;
            this.type = type;
            this.networkType = type;
            this.gaNetworkType = gaNetworkType;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * The state of the active network; NONE/OFFLINE when there is none or it is not connected.
     */
    @SuppressWarnings("deprecation")
    public static NetworkState getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return new NetworkState(false, NetworkType.NONE, GANetworkType.OFFLINE);
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return new NetworkState(true, NetworkType.WIFI, GANetworkType.WIFI);
            case ConnectivityManager.TYPE_ETHERNET:
                return new NetworkState(true, NetworkType.ETH, GANetworkType.ETHERNET);
            case ConnectivityManager.TYPE_MOBILE:
                return new NetworkState(true, mobileGeneration(info.getSubtype()), GANetworkType.CELLULAR);
            default:
                return new NetworkState(true, NetworkType.MOBILE, GANetworkType.CELLULAR);
        }
    }

    /**
     * Same as {@link #getNetworkState(Context)}.
     */
    public static NetworkState getNetworkInfo(Context context) {
        return getNetworkState(context);
    }

    /**
     * The id of the active network's type, e.g. "WIFI", "ETH", "4G" or "NONE".
     */
    public static String getNetworkType(Context context) {
        return getNetworkState(context).type.mNetworkType;
    }

    private static NetworkType mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType._2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType._3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType._4G;
            default:
                return NetworkType.MOBILE;
        }
    }

    /**
     * Whether a network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether a network is connected or being connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnecting(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Whether a network is available and connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * Whether the mobile data network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMobileNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Offline: airplane mode is on or no network is connected.
     */
    public static boolean isOfflineMode(Context context) {
        return isAirplaneModeOn(context) || !isConnected(context);
    }
}
