package app.startup.tasks

import android.app.Activity
import app.task.sequence.ContextTask

/**
 * Stops the sequence when the activity that started it has gone away while the earlier tasks ran;
 * the next activity to come to the foreground starts the sequence again.
 */
class ActivityCheckTask(private val activity: Activity) : ContextTask(activity) {

    override fun isCompleted(): Boolean = false

    override fun execute() {
        if (activity.isFinishing || activity.isDestroyed) {
            taskError(IllegalStateException("Activity no longer alive: " + activity.localClassName))
        } else {
            taskComplete()
        }
    }
}
