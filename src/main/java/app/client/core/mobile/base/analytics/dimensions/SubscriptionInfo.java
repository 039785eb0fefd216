package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimension of the user's subscription segment (dimension 98).
 */
public class SubscriptionInfo extends Dimensions {

    public SubscriptionInfo(String segment) {
        setDimension(98, segment);
    }
}
