package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions and metrics of the current session.
 */
public class SessionInfo extends Dimensions {
}
