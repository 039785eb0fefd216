/*
 * Collects every vending offer except hidden ones that are neither purchased nor in an active
 * trial, and reports the list to the listener.
 */
package app.offers;

import com.symerex.client.vending.VendingManager;

import app.vending.Offer;
import app.track.model.StringUtils;

import java.util.ArrayList;

/**
 * Loads the offers that are visible or owned and reports them to the listener.
 */
public final class OwnedOffersLoader {
    public PurchaseListener listener;

    public OwnedOffersLoader(PurchaseListener listener) {
        this.listener = listener;
    }

    public void loadOffers() {
        ArrayList<Offer> existingOffers = new ArrayList<>();

        for (Offer vendingOffer : VendingManager.getInstance().getAllOffers()) {
            boolean isHidden = vendingOffer.offerDetails.isHidden();
            boolean isOwned = vendingOffer.isTrialActive() || vendingOffer.isPurchased();

            if (isHidden && !isOwned) {
                continue;
            }

            existingOffers.add(vendingOffer);
        }

        // An empty list is reported through onError with null. onCancel is called after either
        // outcome, so the listener always receives two callbacks.
        if (StringUtils.isNullOrEmpty(existingOffers)) {
            listener.onError(null);
        } else {
            listener.onListLoaded(existingOffers);
        }

        listener.onCancel();
    }
}
