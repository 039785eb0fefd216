/*
 * Bridges the VendingStore status callback to a CompletableSubscriber, so the subscription-details
 * request becomes one step of an Rx chain. Success completes the subscriber. An error is forwarded
 * as the VendingException, which ends the refresher's andThen chain and runs its error handler.
 */
package app.vending

import com.symerex.client.vending.error.VendingException
import app.offer.vending.VendingStore
import rx.CompletableSubscriber

class SubscriptionDetailsCallback(
    val subscriptionsRefresh: SubscriptionsRequestAction,
    val subscriber: CompletableSubscriber
) : VendingStore.Callback {

    override fun onSuccess() {
        subscriptionsRefresh.refresher.log.info("Refresher: Requested Subscriptions Details successfully.")
        subscriber.onCompleted()
    }

    override fun onError(exception: VendingException) {
        subscriptionsRefresh.refresher.log
            .error("Refresher: Error while requesting Subscriptions Details: $exception")
        subscriber.onError(exception)
    }
}
