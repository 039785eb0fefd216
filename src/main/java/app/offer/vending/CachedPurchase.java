package app.offer.vending;

import com.symerex.client.rest.data.PurchasedData;

/**
 * A purchase held in the in-memory purchase cache of {@link PurchasedOffersManager}, keyed there by
 * offer id. The purchase data is the row read from the purchase tables or the vending service.
 */
public class CachedPurchase {

    public final PurchasedData purchasedData;

    public CachedPurchase(PurchasedData purchasedData) {
        this.purchasedData = purchasedData;
    }

    @Override
    public String toString() {
        PurchasedData data = purchasedData;
        if (data == null) {
            return "CachedPurchase{null}";
        }
        return "CachedPurchase{offer_id=" + data.offer_id + ", status=" + data.status
                + ", has_trial=" + data.has_trial + ", remaining_duration=" + data.remaining_duration
                + ", trial_remaining_duration=" + data.trial_remaining_duration + "}";
    }
}
