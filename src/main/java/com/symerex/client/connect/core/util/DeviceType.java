package com.symerex.client.connect.core.util;

/**
 * The kind of device the app runs on. The order of the constants is relied on:
 * AppManager.getUserDeviceLabel picks its label by ordinal (0 mobile, 1 tablet, 2 and 3 TV).
 */
public enum DeviceType {
    MOBILE,
    TABLET,
    ANDROID_TV,
    FIRE_TV
}
