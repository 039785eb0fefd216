/*
 * Builds the offer list for the store in one of two ways. With the shop flag set, it reads shop
 * offers from the playback session; otherwise it makes two paged offer-id queries in parallel.
 * Both paths yield RawOffer streams, which are collected, sorted by offer id and passed through
 * the pricing A/B test merge step. The result is emitted once as a Single.
 */
package app.offers

import android.content.Context
import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.offer.model.RawOffer
import app.vending.OffersProvider
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.Observable
import rx.Single
import rx.functions.Func2
import rx.schedulers.Schedulers

class AvailableOffersSource(private val context: Context): OffersProvider {
    /**
     * Orders offers by comparing their offerId values.
     */
    private object OfferComparator : Func2<RawOffer, RawOffer, Int> {
        override fun call(left: RawOffer, right: RawOffer): Int {
            return left.offerId.compareTo(right.offerId)
        }
    }

    private fun logDebug(msg: String) {
        RemoteLogHub.getInstance().log("VendingManager", LogLevel.DEBUG, msg)
    }

    override fun getOffers(): Single<List<RawOffer>> {
        var offerSource: Observable<RawOffer>
        if (FeatureFlags.enableShop) {
            // The shop response is flattened twice, from nested lists down to single tiles, before
            // each tile becomes a RawOffer.
            offerSource = (AppManager.getComponent() as AppComponent.RestClientComponent).getPlaybackSession().fetchShopOffers()
                .flatMap(ListToObservable2())
                .flatMap(ListToObservable)
                .map(TileToItem)
        } else {
            val coreServices = AppManager.getModels().getRestConnector().getCoreServices(context)
            // Subscription and free offer ids are fetched at the same time on io threads, and
            // defer runs each blocking fetch only on subscription. Ids found in both groups are
            // then dropped by distinct before they are numbered.
            offerSource = Observable.merge(
                Observable.defer(OfferIdsFetcher(coreServices, "subscription", "content")).subscribeOn(Schedulers.io()),
                Observable.defer(OfferIdsFetcher(coreServices, "free", "content")).subscribeOn(Schedulers.io()))
                .flatMap(OfferIdsToObservable)
                .distinct()
                .map(OfferIdToItem())
        }

        return offerSource.doOnSubscribe { logDebug("AvailableOffersSource: Fetching offers... Shop enabled: ${FeatureFlags.enableShop}") }
            .toSortedList(OfferComparator)
            .flatMap(PricingAbTest.getInstance().OfferMergeFunc())
            .subscribeOn(Schedulers.newThread())
            .toSingle()
            .doOnSuccess { list ->
                logDebug("AvailableOffersSource: List of Offers has been determined. Size: ${list.size}")
            }
    }
}
