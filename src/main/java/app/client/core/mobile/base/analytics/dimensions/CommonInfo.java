package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions sent with every video hit (user id, latency).
 */
public class CommonInfo extends Dimensions {
}
