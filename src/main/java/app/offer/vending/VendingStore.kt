package app.offer.vending

import app.offer.model.OfferDetails
import app.offer.model.RawOffer
import com.symerex.client.vending.error.VendingException
import rx.Observable

/**
 * Vending operations; DelegatingVendingStore forwards them and NoOpVendingStore answers them with
 * fixed results.
 */
interface VendingStore {

    /**
     * Used only by checkStatus; purchase and consume report through VendingCallback instead.
     */
    interface Callback {
        fun onSuccess()
        fun onError(error: VendingException)
    }

    /**
     * Check vending initialization status.
     */
    fun checkStatus(callback: Callback)

    fun reset()

    /**
     * Find offer by offer ID.
     */
    fun findOffer(offerId: String): CachedPurchase?

    fun getSkuSignature(skuIds: List<String>): String?

    /**
     * Get the purchase token.
     */
    fun getPurchaseToken(skuIds: List<String>): String?

    /**
     * End user purchase.
     */
    fun purchase(sku: String?, developerString: String?, callback: VendingCallback?)

    /**
     * Consume a purchase.
     */
    fun consume(sku: String?, developerString: String?, callback: VendingCallback?)

    /**
     * Set trial offer details.
     */
    fun setTrialOfferDetails(trialOfferDetails: List<@JvmSuppressWildcards OfferDetails>)

    /**
     * NoOpVendingStore emits one empty map and then completes.
     */
    fun observeOffers(): Observable<Map<String, CachedPurchase>>
}
