package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of a generic event.
 */
public class EventInfo extends Dimensions {
}
