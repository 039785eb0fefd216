/*
 * Stores each OfferItem emitted by the offer loader on the given action sheet, so the action
 * computation that follows reads a non-null offer.
 */
package app.offer.details.v1;

import rx.functions.Action1;

public class OfferModelUpdater implements Action1 {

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
