/*
 * Turns offer id strings into RawOffers with no thumbnail, numbering them 0, 1, 2 and so on in
 * arrival order.
 */
package app.offers

import app.offer.model.RawOffer
import rx.functions.Func1

class OfferIdToItem : Func1<Any, RawOffer> {
    /**
     * The counter belongs to each instance, so numbering restarts only with a new instance.
     */
    var position = 0L

    override fun call(obj: Any): RawOffer {
        return RawOffer(
            offerId = obj as String,
            thumbnailId = "",
            thumbnailFormats = emptyList(),
            displayPosition = position++)
    }
}
