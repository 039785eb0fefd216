/*
 * Supplies the raw offer list whose IDs VendingRefresher compares against the offer registry.
 */
package app.vending

import app.offer.model.RawOffer
import rx.Single

interface OffersProvider {

    fun getOffers(): Single<List<RawOffer>>

}
