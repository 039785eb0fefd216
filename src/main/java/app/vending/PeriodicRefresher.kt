package app.vending

import com.symerex.client.vending.VendingManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import rx.Subscription

class PeriodicRefresher(
    /** The refresher whose subscriptions are refreshed periodically  */
    val manager: VendingRefresher
) {
    /**
     * Uses the same VendingManager logger name as VendingRefresher.
     */
    val log: Logger = LoggerFactory.getLogger(VendingManager::class.java)
    /** Subscription of the running periodic refresh  */
    var refreshSubscription: Subscription? = null

    /**
     * Stops the running periodic refresh, if any.
     */
    fun stopPeriodicRefresh() {
        // The field is cleared after unsubscribing, so repeated calls do nothing.
        if (refreshSubscription != null) {
            log.info("Periodic Refresher: Stopping Periodic Refresh")
            refreshSubscription!!.unsubscribe()
            refreshSubscription = null
        }
    }

}
