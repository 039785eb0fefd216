package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of the content being browsed or played.
 */
public class ContentInfo2 extends Dimensions {
}
