/*
 * Refreshes the settings provider from the app's DI component once per process and records this in
 * a companion flag that isCompleted reports.
 */
package app.startup.tasks

import android.content.Context
import app.di.AppComponent
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.AppManager

class InitializationTask(context: Context) : ContextTask(context) {
    companion object {
        // Static, so the task only runs once per application process
        private var initialized = false
    }

    override fun execute() {
        // The as cast throws ClassCastException if componentFactory is not an AppComponent.
        val component = AppManager.componentFactory as AppComponent
        component.settingsProvider.get().refresh()

        // Set only after refresh returns, so an exception from refresh leaves the flag false.
        initialized = true
        taskComplete()
    }

    override fun isCompleted(): Boolean {
        return initialized
    }
}
