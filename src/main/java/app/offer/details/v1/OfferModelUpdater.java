package app.offer.details.v1;

import c0.e0.b;

/**
 * Stores the loaded OfferItem on the sheet. Any other type fails the cast.
 */
public class OfferModelUpdater implements b {

    public final OfferActionSheet offer;

    public OfferModelUpdater(OfferActionSheet offer) {
        this.offer = offer;
    }

    @Override
    public void call(Object o) {
        OfferItem offerItem = (OfferItem) o;
        offer.offer = offerItem;
    }

}
