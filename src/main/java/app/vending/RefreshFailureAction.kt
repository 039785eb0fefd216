/*
 * Reports a failed periodic refresh as false; the throwable itself is not passed on.
 */
package app.vending

import rx.functions.Action1

class RefreshFailureAction<T>(private val refresher: PeriodicRefreshAction<*>) : Action1<Any> {
    override fun call(throwable: Any) {
        refresher.refreshAction.call(false)
    }
}
