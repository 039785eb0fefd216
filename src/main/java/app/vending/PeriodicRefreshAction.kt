/*
 * Runs on each periodic tick: it starts a subscriptions refresh and reports the outcome as true or
 * false to refreshAction.
 */
package app.vending

import rx.functions.Action1

class PeriodicRefreshAction<T>(
    val periodicRefresher: PeriodicRefresher,
    val refreshAction: Action1<Boolean>
) : Action1<Any> {
    override fun call(aLong: Any) {
        periodicRefresher.log.info("Periodic Refresher: Periodic refresh triggers refresh Subscriptions")
        // refreshSubscriptions joins a refresh that is already running, so a tick during a refresh
        // does not start a second one.
        periodicRefresher.manager.refreshSubscriptions()
            .subscribe(RefreshSuccessAction(this), RefreshFailureAction<Any>(this))
    }
}
