/*
 * Ends a subscriptions-only refresh. It works like OffersRefreshAction but leaves
 * state.refreshState untouched, since refreshSubscriptions never sets it.
 */
package app.vending

import rx.functions.Action0

// id 0 clears the finished refresh, id 1 reports its success
class SubscriptionsRefreshAction(
    private val id: Int,
    private val refresher: VendingRefresher
) : Action0 {
    override fun call() {
        when (id) {
            1 -> {
                refresher.log.info("Refresher: Successful Refresh of Subscriptions")
                if (refresher.refreshCallback != null) {
                    refresher.refreshCallback!!.call()
                }
                // Completes the shared subject before the id-0 step clears it, so waiting callers
                // are released first.
                if (refresher.refreshPublishSubject != null) {
                    refresher.refreshPublishSubject!!.onCompleted()
                }
            }
            0 -> {
                // Runs from doAfterTerminate on both success and error, freeing the refresher for
                // the next call.
                refresher.refreshPublishSubject = null
                refresher.refreshSubscription = null
            }
            else -> throw NullPointerException()
        }
    }
}
