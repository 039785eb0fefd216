/*
 * Handles the end of a purchase refresh by buying one offer, unless it is already bought. If the
 * refreshed cache holds the offer with an active status, onSuccess reports success and sends
 * nothing. Otherwise it looks up the offer's details and fills extended properties with the user
 * agent and acceptance time. It then sends the purchase through a new CoreVendingService.
 * PurchaseDelegateCallback stores the result and forwards the outcome. A failed refresh or an
 * unknown offer goes to the caller's callback.
 */
package app.offer.vending;

import com.symerex.client.rest.data.ExtendedPropertiesList;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.error.VendingException;

import app.offer.model.OfferDetails;
import app.vending.CoreVendingService;

/**
 * Purchase through the platform's own vending service, run once the purchases are refreshed: an
 * offer the refreshed purchases already hold as active is not bought again.
 */
public class PurchaseFallbackTask implements VendingStore.Callback {

    public final PurchasedOffersManager manager;
    public final String offerId;
    public final Long acceptTimestamp;
    public final String userAgent;
    public final VendingCallback callback;

    public PurchaseFallbackTask(PurchasedOffersManager manager, String offerId, Long acceptTimestamp,
                                String userAgent, VendingCallback callback) {
        this.manager = manager;
        this.offerId = offerId;
        this.acceptTimestamp = acceptTimestamp;
        this.userAgent = userAgent;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        CachedPurchase existing = manager.findOffer(offerId);
        // Case is ignored. A cached purchase with any other status does not block a new purchase.
        if (existing != null && VendingConstants.PURCHASED_STATUS.ACTIVE.mPurchasedStatus
                .equalsIgnoreCase(existing.purchasedData.status)) {
            PurchasedOffersManager.LOG.info("offer " + offerId + " is already purchased");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        OfferDetails details = manager.vendingManager.getOffers().get(offerId);
        if (details == null) {
            onError(new VendingException(VendingManager.ErrorType.GENERIC_ERROR, "Unknown offer " + offerId));
            return;
        }
        ExtendedPropertiesList properties = new ExtendedPropertiesList();
        // A missing acceptance time is passed as 0.
        manager.addExtendedProperties(properties, userAgent, acceptTimestamp != null ? acceptTimestamp : 0);
        // The delegate gets the same offerId and callback, so its stored purchase and outcome
        // belong to this request.
        new CoreVendingService(manager.coreApi, manager.authController, manager.accountId)
                .purchase(details.offerData, properties,
                        new PurchaseDelegateCallback(manager, offerId, acceptTimestamp, userAgent, callback));
    }

    @Override
    public void onError(VendingException error) {
        // With no callback the error is dropped.
        if (callback != null) {
            callback.onError(error);
        }
    }
}
