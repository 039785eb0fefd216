package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.util.NetworkUtil

/**
 * Checks the device environment before the login sequence goes on to vending: the tasks after
 * this one talk to the backend, so a device without a usable network fails the sequence here
 * with a network error instead of in the middle of vending.
 */
class EnvironmentCheckTask(context: Context) : ContextTask(context) {

    /**
     * Always false: the network may have changed since the last run.
     */
    override fun isCompleted(): Boolean = false

    override fun execute() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            taskComplete()
        } else {
            RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "No network available for the login sequence")
            taskError(SimpleException(ErrorType.NETWORK_ERROR))
        }
    }

    companion object {
        private const val TAG = "EnvironmentCheckTask"
    }
}
