package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of the offers in a purchase; the account type ("Paid" or "Free") is the
 * event action.
 */
public class PurchaseInfo extends Dimensions {

    public final String accountTypes;

    public PurchaseInfo(String offerIds, String accountTypes) {
        this.accountTypes = accountTypes;
        setDimension(45, offerIds);
        setDimension(46, accountTypes);
    }

    public String getEventAction() {
        return accountTypes;
    }
}
