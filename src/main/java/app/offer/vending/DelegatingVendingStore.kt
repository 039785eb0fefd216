/*
 * Forwards every VendingStore call unchanged to a delegate assigned after construction, so the
 * concrete store can be chosen later or replaced.
 */
package app.offer.vending

import app.offer.model.OfferDetails
import app.offer.model.RawOffer
import rx.Observable

class DelegatingVendingStore : VendingStore {

    /**
     * Must be set before any call. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: VendingStore

    override fun checkStatus(callback: VendingStore.Callback) {
        delegate.checkStatus(callback)
    }

    override fun reset() {
        delegate.reset()
    }

    override fun findOffer(offerId: String) = delegate.findOffer(offerId)

    override fun getSkuSignature(skuIds: List<String>) = delegate.getSkuSignature(skuIds)

    override fun getPurchaseToken(skuIds: List<String>) = delegate.getPurchaseToken(skuIds)

    override fun purchase(sku: String?, developerString: String?, callback: VendingCallback?) =
        delegate.purchase(sku, developerString, callback)

    override fun consume(sku: String?, developerString: String?, callback: VendingCallback?) =
        delegate.consume(sku, developerString, callback)

    override fun setTrialOfferDetails(trialOfferDetails: List<OfferDetails>) =
        delegate.setTrialOfferDetails(trialOfferDetails)

    /**
     * Returns the current delegate's stream, so replacing the delegate later does not redirect
     * existing subscribers.
     */
    override fun observeOffers() = delegate.observeOffers()

}
