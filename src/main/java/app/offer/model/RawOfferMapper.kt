package app.offer.model

import com.symerex.client.rest.data.OfferData
import rx.functions.Func1

/**
 * Pairs each offer from offers.json with the raw offer listed under the same id.
 */
class RawOfferMapper(rawOffers: List<RawOffer>) : Func1<OfferData, OfferDetails> {

    private val rawOffersById: Map<String, RawOffer> = rawOffers.associateBy { it.offerId }

    override fun call(offerData: OfferData): OfferDetails {
        return OfferDetails(offerData, rawOffersById[offerData.offer_id])
    }
}
