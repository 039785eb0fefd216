package app.vending.model;

import app.offer.model.OfferDetails;

/**
 * The offers the vending manager knows, by offer id.
 */
public interface OfferCatalog {

    /**
     * The offer with the given id, or null.
     */
    OfferDetails getOffer(String offerId);
}
