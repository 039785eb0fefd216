/*
 * Rebuilds the store's trial-offer list from the registry after each successful offer step.
 */
package app.vending

import app.offer.model.OfferDetails
import app.offer.model.OfferProviderRegistry
import rx.functions.Action0

class SubscriptionsFilterAction(private val refresher: VendingRefresher) : Action0 {
    override fun call() {
        refresher.subscriptionsDataSource.reset()
        val subscriptionsDataSource = refresher.subscriptionsDataSource
        val offersDataSource = refresher.offersDataSource as OfferProviderRegistry
        // keeps only the opt-in and opt-out offers
        val list = ArrayList<OfferDetails>()
        // Example: trial types "OPT-IN" and "opt-out" are kept, while "free" or null are dropped,
        // because equals with ignoreCase returns false for them.
        for (offerDetails in offersDataSource.offers.values) {
            val type = offerDetails.trialType
            if (!"opt-out".equals(type, ignoreCase = true) && !"opt-in".equals(type, ignoreCase = true)) {
                continue
            }
            list.add(offerDetails)
        }
        // List order follows the iteration order of the registry's offers map.
        subscriptionsDataSource.setTrialOfferDetails(list)
    }
}
