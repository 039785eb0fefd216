/*
 * Placeholder task that finishes at once when executed and always reports itself completed.
 */
package app.startup.tasks

import android.content.Context
import app.task.sequence.ContextTask

class NoOpTask(context: Context) : ContextTask(context) {

    override fun execute() {
        taskComplete()
    }

    override fun isCompleted(): Boolean {
        return true
    }

}
