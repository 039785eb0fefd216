package app.startup.tasks

import android.content.Context
import app.content.dictionary.Dictionary
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.vending.VendingManager

/**
 * Updates Vending Data as part of the loading sequence. Waits for the update unless
 * FeatureFlags.getEnableBackgroundVending2() is set.
 */
class VendingFeatureTask(vendingManager: VendingManager, dictionary: Dictionary, context: Context) :
        VendingUpdateTask2(vendingManager, dictionary, context) {

    override fun shouldWaitForRefresh() : Boolean {
        return !FeatureFlags.enableBackgroundVending
    }

    override fun execute() {
        // The vending state is reset before every update run by the base class.
        vendingMan.reset()
        super.execute()
    }

    override fun isCompleted(): Boolean {
        val vendingState = vendingMan.state
        // Complete when refreshing is not allowed or a sync request is already pending.
        return !vendingState.isRefreshingAllowed || vendingState.isSyncRequested
    }

}
