/*
 * Ends a full offers-and-subscriptions refresh in VendingRefresher: id 1 is its success handler
 * and id 0 its doAfterTerminate step.
 */
package app.vending

import com.symerex.client.vending.VendingState
import rx.functions.Action0

// id 0 clears the finished refresh, id 1 reports its success
class OffersRefreshAction(
    private val id: Int,
    private val refresher: VendingRefresher
) : Action0 {
    override fun call() {
        when (id) {
            1 -> {
                refresher.log.info("Refresher: Successful Refresh of Offers and Subscriptions")
                // refreshCallback runs before refreshState becomes UPDATED, so it still sees
                // REFRESHING.
                if (refresher.refreshCallback != null) {
                    refresher.refreshCallback!!.call()
                }
                refresher.state.refreshState = VendingState.RefreshState.UPDATED
                if (refresher.refreshPublishSubject != null) {
                    // Completing the subject releases every caller waiting on this refresh.
                    refresher.refreshPublishSubject!!.onCompleted()
                }
            }
            0 -> {
                // Clearing both fields lets the next refreshSubscriptions call start a new chain
                // instead of joining this one.
                refresher.refreshPublishSubject = null
                refresher.refreshSubscription = null
            }
            else -> throw NullPointerException()
        }
    }
}
