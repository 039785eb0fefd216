/*
 * Reports a completed periodic refresh as true to refreshAction.
 */
package app.vending

import rx.functions.Action0

class RefreshSuccessAction(private val refresher: PeriodicRefreshAction<*>) : Action0 {
    override fun call() {
        refresher.refreshAction.call(true)
    }
}
