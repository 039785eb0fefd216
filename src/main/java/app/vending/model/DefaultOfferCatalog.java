package app.vending.model;

import app.offer.model.OfferDetails;

import java.util.Map;

/**
 * Offer catalog over a map of offer id to offer details.
 */
public class DefaultOfferCatalog implements OfferCatalog {

    public final Map<String, OfferDetails> offersById;

    public DefaultOfferCatalog(Map<String, OfferDetails> offersById) {
        this.offersById = offersById;
    }

    @Override
    public OfferDetails getOffer(String offerId) {
        return offersById.get(offerId);
    }
}
