package app.vending

import app.offer.model.OfferMarker
import app.offer.vending.VendingStore
import com.symerex.client.vending.VendingState
import rx.functions.Action0

/**
 * The vending manager's refresher: loads the offers from the offer registry's service and the
 * purchases into the purchase store, and reports each successful refresh.
 */
class VendingController(
    offersDataSource: OfferMarker,
    subscriptionsDataSource: VendingStore,
    state: VendingState,
    rawOffersProvider: OffersProvider,
    billingDelegate: BillingDelegate,
    refreshCallback: Action0?
) : VendingRefresher(offersDataSource, subscriptionsDataSource, state, rawOffersProvider, billingDelegate, refreshCallback)
