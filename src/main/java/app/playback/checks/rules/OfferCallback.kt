/*
 * Bridges purchase-manager view callbacks into an Rx subscriber: once offers load it records
 * purchase and subscription analytics, then emits true and completes, while both the failure and
 * message callbacks end the stream with a PlaybackException carrying the owning check's type.
 */
package app.playback.checks.rules

import app.offer.model.OfferDetails
import app.offers.PurchaseManager
import d.a.a.a.b.analytics.Analytics
import com.symerex.client.connect.core.media.authorization.PlaybackException
import rx.Subscriber

/**
 * Subscriptions callback.
 */
internal class OfferCallback(private val owner: PurchasePlaybackCheck, private val emitter: Subscriber<in Boolean>)
    : PurchaseManager.ViewCallback {

    override fun onOffersLoaded(offerDetails: List<OfferDetails>) {
        Analytics.initPurchaseInfo(offerDetails)
        Analytics.initSubscriptionInfo(offerDetails)
        emitter.onNext(true)
        emitter.onCompleted()
    }

    override fun onFailure(errorMessage: String) {
        emitter.onError(PlaybackException(owner.getType()))
    }

    override fun onMessage(errorMessage: String) {
        emitter.onError(PlaybackException(owner.getType()))
    }
}
