/*
 * Logs an error from the periodic refresh source; it does not stop or restart anything.
 */
package app.vending

import rx.functions.Action1

class PeriodicRefreshErrorAction<T>(
    val periodicRefresher: PeriodicRefresher
) : Action1<Any> {
    override fun call(throwable: Any) {
        periodicRefresher.log.error("Periodic Refresher: Error in startPeriodicRefresh $throwable")
    }
}
