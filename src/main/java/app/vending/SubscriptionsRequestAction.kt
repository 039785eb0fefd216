/*
 * Turns the store's subscription-status check into a Completable that stays pending until the
 * store calls back.
 */
package app.vending

import rx.Completable
import rx.CompletableSubscriber

class SubscriptionsRequestAction(
    val refresher: VendingRefresher
) : Completable.OnSubscribe {

    override fun call(subscriber: CompletableSubscriber) {
        refresher.log.info("Refresher: Requesting Subscriptions Details...")
        // Each subscription sends a new request with its own callback, so subscribing twice checks
        // the status twice.
        refresher.subscriptionsDataSource.checkStatus(
            SubscriptionDetailsCallback(
                this,
                subscriber
            )
        )
    }
}
