package com.symerex.client.util;

/**
 * The kind of network the device is on. mNetworkType is the id sent to the services and used as
 * key of the per-network configs (e.g. "WIFI", "ETH"), mGANetworkType the label of the analytics
 * network dimension.
 */
public enum NetworkType {
    NONE("NONE", "Offline"),
    WIFI("WIFI", "WiFi"),
    ETH("ETH", "Ethernet"),
    STB("STB", "STB"),
    _2G("2G", "2G"),
    _3G("3G", "3G"),
    _4G("4G", "4G"),
    MOBILE("MOBILE", "Mobile");

    public final String mNetworkType;
    public final String mGANetworkType;

    NetworkType(String networkType, String gaNetworkType) {
        mNetworkType = networkType;
        mGANetworkType = gaNetworkType;
    }

    @Override
    public String toString() {
        return mNetworkType;
    }
}
