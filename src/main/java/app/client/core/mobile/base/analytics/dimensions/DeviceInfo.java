package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of the device and its connection.
 */
public class DeviceInfo extends Dimensions {
}
