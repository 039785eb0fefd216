/*
 * Runs the vending refresh chains and lets several callers wait on one running refresh.
 * refreshOffersAndSubscriptions syncs purchases, reloads offer details only when the raw offer IDs
 * differ from the registry, filters trial offers, and then requests subscription details.
 * refreshSubscriptions skips the offer step. Each chain is kept in refreshSubscription and reports
 * its result through a PublishSubject that callers subscribe to. The chain's success or error
 * handler completes or fails that subject, and the id-0 refresh action then clears both fields.
 * Only the full refresh moves state.refreshState through REFRESHING, UPDATED and NEEDS_REFRESH.
 */
package app.vending

import app.offer.model.OfferMarker
import app.offer.model.OfferProviderRegistry
import app.offer.model.RawOffer
import app.offer.model.RawOfferMapper
import app.offer.vending.VendingStore
import app.track.model.StringUtils
import com.symerex.client.rest.CoreAPI
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.VendingState
import com.symerex.client.vending.error.VendingException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import rx.Completable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

open class VendingRefresher(
    /** Reference to internal data source of offers  */
    val offersDataSource: OfferMarker,
    val subscriptionsDataSource: VendingStore,
    val state: VendingState,

    val rawOffersProvider: OffersProvider,
    val billingDelegate: BillingDelegate,
    /** Reference to optional call back  */
    val refreshCallback: Action0?
) {

    /**
     * Logs under the VendingManager logger name, as PeriodicRefresher does.
     */
    val log: Logger = LoggerFactory.getLogger(VendingManager::class.java)
    // Rx members
    var refreshSubscription: Subscription? = null
    /**
     * Non-null while a refresh is running. It never emits items, only completion or the error, so
     * callers wrapped with Completable.fromObservable wait for the refresh's outcome.
     */
    var refreshPublishSubject: PublishSubject<Boolean>? = null

    /**
     * Loads the offers and then the subscription details. A refresh that is still running is
     * unsubscribed and started again.
     */
    @Synchronized
    fun refreshOffersAndSubscriptions(): Completable {
        log.info("Refresher: Refresh Offers and Subscriptions is called")
        // Unsubscribing does not terminate the old chain, so its id-0 action never runs and the
        // old subject stays set. That subject is reused below, so callers already waiting on it
        // get this new refresh's result.
        if (refreshSubscription != null) {
            refreshSubscription!!.unsubscribe()
        }

        if (refreshPublishSubject == null)
            refreshPublishSubject = PublishSubject.create<Boolean>()
        state.refreshState = VendingState.RefreshState.REFRESHING
        // doAfterTerminate runs after the success or error handler, so the subject is completed or
        // failed before OffersRefreshAction(0) clears it.
        refreshSubscription = rawOffersProvider.getOffers()
            .flatMapCompletable(object : Func1<List<RawOffer>, Completable> {
                override fun call(rawOffers: List<RawOffer>): Completable {

                    val syncCompletable = billingDelegate.syncPurchases()

                    // This cast requires offersDataSource to be an OfferProviderRegistry.
                    val registry = offersDataSource as OfferProviderRegistry
                    OfferProviderRegistry.logger.info("OffersDataSource: Requesting offers...")
                    // the offers are unchanged when every raw offer is already known
                    var unchanged = false
                    // Example: with a registry holding {A, B}, raw [A, B] is unchanged, while [A,
                    // C] or [A, B, C] is changed. An empty registry always counts as changed. Only
                    // size and membership are compared, so [A, A] also counts as unchanged.
                    if (!registry.offers.isEmpty() && registry.offers.size == rawOffers.size) {
                        unchanged = true
                        for (rawOffer in rawOffers) {
                            if (!registry.offers.containsKey(rawOffer.offerId)) {
                                unchanged = false
                                break
                            }
                        }
                    }
                    val loadOffers: Completable
                    if (unchanged) {
                        OfferProviderRegistry.logger.info("OffersDataSource: OffersDataSource list unchanged, task completed.")
                        loadOffers = Completable.complete()
                    } else if (StringUtils.isEmpty(rawOffers)) {
                        // Reached only when the IDs differ. The chain fails with a SERVER_ERROR
                        // VendingException, and no offer request is made.
                        loadOffers = Completable.error(
                            VendingException(VendingManager.ErrorType.SERVER_ERROR, "No offer IDs found")
                        )
                    } else {
                        OfferProviderRegistry.logger.info("OffersDataSource: Requesting offers from server")
                        val coreApi: CoreAPI = registry.coreApi
                        val offerIds = ArrayList<String>(rawOffers.size)
                        for (rawOffer in rawOffers) {
                            offerIds.add(rawOffer.offerId)
                        }
                        // All IDs are joined into one request on the io scheduler. Each extracted
                        // offer goes through RawOfferMapper, toList gathers them, and updateOffers
                        // stores the list before completion, so the filter step sees the new
                        // offers.
                        loadOffers = Completable.fromObservable(
                            coreApi.getOfferDetailsObservable(StringUtils.join(offerIds), "launch_sequence")
                                .subscribeOn(Schedulers.io())
                                .flatMap(OfferProviderRegistry::extractOffers)
                                .map(RawOfferMapper(rawOffers))
                                .toList()
                                .doOnNext(Action1 { offers -> registry.updateOffers(offers) })
                        )
                    }
                    // The trial-offer filter runs after every successful offer step, including the
                    // unchanged case.
                    val byOffers = loadOffers.doOnCompleted(SubscriptionsFilterAction(this@VendingRefresher))

                    val bySubscriptions =
                        Completable.create(SubscriptionsRequestAction(this@VendingRefresher))
                    // andThen runs the steps in order and stops at the first error: purchase sync,
                    // then offers, then subscription details.
                    return syncCompletable.andThen(byOffers).andThen(bySubscriptions)
                }
            })
            .doAfterTerminate(OffersRefreshAction(0, this))
            .subscribe(OffersRefreshAction(1, this), object : Action1<Throwable> {
                override fun call(throwable: Throwable) {
                    log.error("Refresher: Error during Refresh of OffersDataSource and Subscriptions: $throwable")
                    // A failed full refresh leaves the state as NEEDS_REFRESH until the next
                    // refresh.
                    state.refreshState = VendingState.RefreshState.NEEDS_REFRESH
                    if (refreshPublishSubject != null) {
                        refreshPublishSubject!!.onError(throwable)
                    }
                }
            })
        // The subject is null here only if the chain terminated during subscribe and the id-0
        // action already cleared it. In that case an already completed Completable is returned.
        return if (refreshPublishSubject != null) Completable.fromObservable(refreshPublishSubject)
        else Completable.complete()
    }

    /**
     * Synchronized on this, like refreshOffersAndSubscriptions, so two callers cannot both see a
     * null subject and start two chains.
     */
    @Synchronized
    fun refreshSubscriptions(): Completable {
        log.info("Refresher: Refresh Subscriptions is called")
        // A running refresh of either kind is joined, and no new chain is started.
        if (refreshPublishSubject != null) {
            //already running
            log.info("Refresher: Refresh is already running, hooking to existing process")
            return Completable.fromObservable(refreshPublishSubject!!)
        }

        refreshPublishSubject = PublishSubject.create<Boolean>()
        // Uses the same order as the full refresh but without the offer step; state.refreshState
        // is not changed on this path.
        refreshSubscription = billingDelegate.syncPurchases()
            .andThen(Completable.create(SubscriptionsRequestAction(this)))
            .doAfterTerminate(SubscriptionsRefreshAction(0, this))
            .subscribe(SubscriptionsRefreshAction(1, this),
                object : Action1<Throwable> {
                    override fun call(throwable: Throwable) {
                        log.error("Refresher: Error during Refresh of Subscriptions: $throwable")
                        if (refreshPublishSubject != null) {
                            refreshPublishSubject!!.onError(throwable)
                        }
                    }
                })
        // As in the full refresh, a null subject means the chain already finished during
        // subscribe.
        return if (refreshPublishSubject != null) Completable.fromObservable(refreshPublishSubject)
        else {
            Completable.complete()
        }
    }
}
