package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of the device location check (country, valid-location condition, rounded
 * coordinates) and of the last emergency alert for that location.
 */
public class LocationInfo extends Dimensions {
}
