/*
 * Turns on the shared EPG filter setting and then completes the task immediately in the same call.
 */
package app.startup.tasks

import android.content.Context
import app.epg.EpgFilterSettings
import app.task.sequence.ContextTask

/**
 * Responsible for setting up the EPG filter functionality.
 */
class EpgFilterTask(context: Context) : ContextTask(context) {
    override fun isCompleted() = false
    override fun execute() {
        val epgFilterSettings: EpgFilterSettings = EpgFilterSettings.getInstance()
        epgFilterSettings.setEpgFilterEnabled(true)
        taskComplete()
    }
}
