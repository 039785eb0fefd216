/*
 * Stand-in for DeviceType of the Alexa Video Skill Kit client library (com.amazon.alexa.vsk.clientlib),
 * whose other classes are in the app's tree; this one is not, and no package registry serves the
 * library. The library maps Fire TV device code names to Alexa device-type ids; that table is the
 * vendor's data and is not known here, so no code name has an entry and the callers fall back to
 * Build.DEVICE, as they do for any device the table lacks.
 */
package com.amazon.alexa.vsk.clientlib;

import java.util.HashMap;
import java.util.Map;

public final class DeviceType {

    private static final Map<String, DeviceType> BY_DEVICE = new HashMap<>();

    public final String mDeviceTypeAsString;

    private DeviceType(String deviceTypeAsString) {
        mDeviceTypeAsString = deviceTypeAsString;
    }

    /** The entry for a device code name, or null when the table has none. */
    public static DeviceType forDevice(String device) {
        return device == null ? null : BY_DEVICE.get(device);
    }

    public static DeviceType fromDevice(String device) {
        return forDevice(device);
    }
}
