package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions and metrics of the ad shown in a playback.
 */
public class AdInfo extends Dimensions {
}
