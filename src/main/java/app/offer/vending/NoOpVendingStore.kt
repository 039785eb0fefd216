/*
 * Implements VendingStore with no backing billing. Lookups return null or an empty map, and reset
 * and the trial setter do nothing. Status checks succeed, while purchase and consume report an
 * error.
 */
package app.offer.vending

import app.offer.model.OfferDetails
import app.offer.model.RawOffer
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.error.VendingException
import rx.Observable

/**
 * No operation vending store.
 */
class NoOpVendingStore : VendingStore {

    /**
     * Reports success at once, so callers proceed as if vending were ready.
     */
    override fun checkStatus(callback: VendingStore.Callback) = callback.onSuccess()

    override fun reset() {}

    override fun findOffer(offerId: String): CachedPurchase? = null

    override fun getSkuSignature(skuIds: List<String>): String? = null

    override fun getPurchaseToken(skuIds: List<String>): String? = null

    override fun purchase(sku: String?, developerString: String?,
        callback: VendingCallback?) {
        // With a null callback the failure goes unreported. Otherwise the callback gets a
        // GENERIC_ERROR with an empty message.
        callback?.onError(VendingException(VendingManager.ErrorType.GENERIC_ERROR, ""))
    }

    override fun consume(sku: String?, developerString: String?,
        callback: VendingCallback?) {
        callback?.onError(VendingException(VendingManager.ErrorType.GENERIC_ERROR, ""))
    }

    override fun setTrialOfferDetails(trialOfferDetails: List<OfferDetails>) { }

    /**
     * Emits one empty map and then completes.
     */
    override fun observeOffers(): Observable<Map<String, CachedPurchase>> = Observable.just(hashMapOf())

}
