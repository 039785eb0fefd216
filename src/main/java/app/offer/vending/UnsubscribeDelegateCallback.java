/*
 * Takes the result of a CoreVendingService cancel started by CancelFallbackTask. On success it
 * removes the offer's rows from purchaseDb and stores any reported purchase. It then resets the
 * manager, notifies it, and calls the caller's callback. On error it only logs and forwards.
 */
package app.offer.vending;

import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.error.VendingException;

import app.vending.BaseRequestHandler;

/**
 * Replaces the stored purchase of a cancelled offer with what the vending service reports, then
 * passes the outcome on.
 */
public class UnsubscribeDelegateCallback implements BaseRequestHandler {

    public final PurchasedOffersManager manager;
    public final String offerId;
    public final VendingCallback callback;

    public UnsubscribeDelegateCallback(PurchasedOffersManager manager, String offerId, VendingCallback callback) {
        this.manager = manager;
        this.offerId = offerId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PurchasedData purchase) {
        // The removal comes first, so a stored purchase is the service's current one. With a null
        // purchase the offer is left with none.
        manager.purchaseDb.removeByOfferId(offerId);
        if (purchase != null) {
            manager.storePurchase(purchase, offerId);
        }
        // Runs after the store and before notifyDone.
        manager.reset();
        PurchasedOffersManager.notifyDone(manager);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(VendingException error) {
        PurchasedOffersManager.LOG.error("cancel of " + offerId + " failed: " + error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
