package app.startup.tasks

import android.content.Context
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager

/**
 * Turns remote logging on or off for this device. It runs after ClientConfigTask, so the
 * distribution percentage of the client config is known.
 */
class RemoteLoggingTask(context: Context, private val remoteLoggingManager: RemoteLoggingManager) : ContextTask(context) {

    /**
     * Always false: the client config may have changed since the last run.
     */
    override fun isCompleted(): Boolean = false

    override fun execute() {
        remoteLoggingManager.updateLoggingState(context, AppManager.getDeviceTypeAsString())
        taskComplete()
    }
}
