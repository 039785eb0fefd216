package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of an offer.
 */
public class OfferInfo2 extends Dimensions {
}
