/*
 * Takes the result of a CoreVendingService purchase started by PurchaseFallbackTask. On success it
 * stores the reported purchase under offerId, then calls notifyDone on the manager, then calls the
 * caller's callback. On error it logs the failure and forwards it, and stores nothing.
 */
package app.offer.vending;

import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.error.VendingException;

import app.vending.BaseRequestHandler;

/**
 * Stores the purchase a vending service reports and passes the outcome on.
 */
public class PurchaseDelegateCallback implements BaseRequestHandler {

    public final PurchasedOffersManager manager;
    public final String offerId;
    public final Long acceptTimestamp;
    public final String userAgent;
    public final VendingCallback callback;

    public PurchaseDelegateCallback(PurchasedOffersManager manager, String offerId, Long acceptTimestamp,
                                    String userAgent, VendingCallback callback) {
        this.manager = manager;
        this.offerId = offerId;
        this.acceptTimestamp = acceptTimestamp;
        this.userAgent = userAgent;
        this.callback = callback;
    }

    @Override
    public void onSuccess(PurchasedData purchase) {
        // A null purchase still counts as success. Only the store is skipped.
        if (purchase != null) {
            manager.storePurchase(purchase, offerId);
        }
        // The manager is notified before the caller's callback runs.
        PurchasedOffersManager.notifyDone(manager);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(VendingException error) {
        PurchasedOffersManager.LOG.error("purchase of " + offerId + " failed: " + error);
        if (callback != null) {
            callback.onError(error);
        }
    }
}
