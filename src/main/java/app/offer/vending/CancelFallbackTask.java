/*
 * Handles the end of a purchase refresh by sending a cancel for one offer. onSuccess looks up the
 * offer's cached purchase through the manager and its details in the vending manager's offers. If
 * both are found, it asks a new CoreVendingService to cancel that purchase id.
 * UnsubscribeDelegateCallback then handles the service's answer. A failed refresh or failed lookup
 * reaches the caller's callback through onError.
 */
package app.offer.vending;

import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import app.offer.model.OfferDetails;
import app.vending.CoreVendingService;

/**
 * Cancel through the platform's own vending service, run once the purchases are refreshed. Only a
 * purchase the refreshed purchases hold can be cancelled.
 */
public class CancelFallbackTask implements VendingStore.Callback {

    public final PurchasedOffersManager manager;
    public final String offerId;
    public final String userAgent;
    public final VendingCallback callback;

    public CancelFallbackTask(PurchasedOffersManager manager, String offerId, String userAgent, VendingCallback callback) {
        this.manager = manager;
        this.offerId = offerId;
        this.userAgent = userAgent;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        CachedPurchase purchase = manager.findOffer(offerId);
        OfferDetails details = manager.vendingManager.getOffers().get(offerId);
        // The cancel needs the offer's data and the purchase id, so either one missing ends the
        // flow as GENERIC_ERROR.
        if (purchase == null || details == null) {
            onError(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, "No purchase of offer " + offerId));
            return;
        }
        new CoreVendingService(manager.coreApi, manager.authController, manager.accountId)
                .cancelPurchase(details.offerData, purchase.purchasedData.id,
                        new UnsubscribeDelegateCallback(manager, offerId, callback));
    }

    @Override
    public void onError(VendingException error) {
        // With no callback the error is dropped.
        if (callback != null) {
            callback.onError(error);
        }
    }
}
