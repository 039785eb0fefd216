package com.symerex.client.connect.core.ui.alert;

/**
 * The kind of error an error alert reports. ErrorAlert picks its texts by the ordinal: 2 network,
 * 3 authentication, 4 server, 5 no data, 7 deep link, 8 media, 9 location; every other type gets
 * the generic server error texts. Keep the constants in this order.
 */
public enum ErrorType {
    GENERIC_ERROR,
    RECORDING_NOT_FOUND_ERROR,
    NETWORK_ERROR,
    AUTHENTICATION_ERROR,
    SERVER_ERROR,
    DATA_ERROR,
    CHANNELS_NOT_FOUND_ERROR,
    DEEPLINK_ERROR,
    MEDIA_ERROR,
    GEO_LOCATION_ERROR,
    SUBSCRIPTION_REQUIRED_ERROR
}
