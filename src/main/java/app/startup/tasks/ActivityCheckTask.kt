package app.startup.tasks

import android.app.Activity
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.log.event.EventConstants
import app.analytics.RemoteLogHub

/**
 * Notes when the activity that started the sequence has gone away while the earlier tasks ran
 * (sign-in replaces the launcher activity by the home screen); the sequence goes on, as the app's
 * state no longer depends on that activity.
 */
class ActivityCheckTask(private val activity: Activity) : ContextTask(activity) {

    override fun isCompleted(): Boolean = false

    override fun execute() {
        if (activity.isFinishing || activity.isDestroyed) {
            RemoteLogHub.getInstance().log("ActivityCheckTask", EventConstants.LogLevel.INFO,
                    "Sequence activity gone: " + activity.localClassName)
        }
        taskComplete()
    }
}
