package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub as MobiLog
import app.content.dictionary.Dictionary
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.VendingState

/**
 * [VendingUpdateTask] is a light wrapper of the [VendingUpdateTask2] class.
 */
class VendingUpdateTask(vendingMan: VendingManager, dictionary: Dictionary, context: Context)
    : VendingUpdateTask2(vendingMan, dictionary, context) {

    override fun execute() {
        MobiLog.getLog().log("Vending", LogLevel.INFO, "Vending has not been updated. Updating now.")
        super.execute()
    }

    override fun isCompleted(): Boolean {

        // we are done when...
        // vending does not need to be synchronized
        // vending does not need to be refreshed
        val vendingDoNotSync = !vendingMan.state.isSyncRequested
        val vendingDoNotRefresh = vendingMan.state.refreshState != VendingState.RefreshState.NEEDS_REFRESH

        // Either condition is enough; e.g. a requested sync whose refresh state is not
        // NEEDS_REFRESH counts as done, so updating happens only when both a sync and a refresh
        // are needed.
        return vendingDoNotSync || vendingDoNotRefresh
    }

    override fun shouldWaitForRefresh(): Boolean {
        return true
    }
}
