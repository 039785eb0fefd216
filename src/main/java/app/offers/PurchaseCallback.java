/*
 * Forwards vending results to a view callback. A "purchase_cancel" error becomes an onMessage
 * call, and any other error becomes onFailure with the error message. Success reloads the details
 * for the stored offers through the manager's vending manager.
 */
package app.offers;

import com.symerex.client.vending.error.VendingException;

import app.offer.vending.VendingCallback;

import java.util.List;

/**
 * Vending callback that reports the refreshed offers to the listener
 */

public class PurchaseCallback implements VendingCallback {
    public final PurchaseManager.ViewCallback listener;
    public final PurchaseManager manager;
    public final List offers;

    public PurchaseCallback(PurchaseManager manager, PurchaseManager.ViewCallback listener, List offers) {
        this.manager = manager;
        this.listener = listener;
        this.offers = offers;
    }

    @Override
    public void onError(VendingException vendingException) {
        // Comparing from the literal avoids a NullPointerException when the error message is null;
        // such an error goes to onFailure.
        if ("purchase_cancel".equals(vendingException.getErrorMessage())) {
            listener.onMessage("purchase_cancel");
        } else {
            listener.onFailure(vendingException.getErrorMessage());
        }
    }

    @Override
    public void onSuccess() {
        listener.onOffersLoaded(manager.vendingManager.getOfferDetails(offers, true));
    }
}
