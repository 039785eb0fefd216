/*
 * Switches the personalization (recents) repository to the user's model during startup and, except
 * on TV, syncs its data from the server. Execution stops after the switch attempt unless the
 * repository reports that it switched. A sync failure is logged by a nested handler and then
 * turned into normal completion. The task is skipped when the repository is already switched.
 */
package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub as MobiLog
import app.recents.RecentsRepository
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.Completable
import rx.functions.Action0
import rx.functions.Action1

class InitPersonalizationTask(prefsModelProxy: RecentsRepository, context: Context) : ContextTask(context) {

    val tag = "InitPersonalizationTask"
    val preferences = prefsModelProxy

    override fun execute() {

        // The rest of execute runs, and taskComplete is called, only when initialize returns true.
        if (preferences.initialize(context)) {
            MobiLog.getLog().log(tag, LogLevel.DEBUG, "Switched Underlying Personalization Model to User's.")

            var syncCompletable: Completable? = null
            // On TV the sync Completable stays null, so the task completes right after the switch
            // with no fetch.
            if (!AppManager.isTv()) {
                // The handler logs the error and its stack trace, then onErrorComplete turns the
                // failure into completion, so the success action below runs even when fetchAll
                // fails.
                syncCompletable = Completable.fromSingle(preferences.delegate.fetchAll()).doOnError(PersonalizationSyncHandler(this)).onErrorComplete()
            }

            if (syncCompletable != null) {
                syncCompletable.subscribe(Action0 {
                    MobiLog.getLog().log(tag, LogLevel.DEBUG, "Personalization Data Model synchronized")
                    taskComplete()
                }, {
                    MobiLog.getLog().log(tag, LogLevel.ERROR, "Personalization Data Model failed to sync with taskError: {}", it.localizedMessage)
                    MobiLog.getLog().log(tag, LogLevel.ERROR, StringUtils.getStackTraceString(it))
                    taskComplete()
                })
            } else {
                taskComplete()
            }
        }
    }

    /**
     * Once the repository is already on the user's model, the sequence treats this task as done.
     */
    override fun isCompleted(): Boolean {
        return preferences.isSwitched
    }

    /**
     * Passed to doOnError, where the value it receives is the failure, so the cast to Throwable
     * matches what it is given.
     */
    private class PersonalizationSyncHandler<T>(private val parent: InitPersonalizationTask) : Action1<T> {
        override fun call(t: T) {
            val error = t as Throwable
            MobiLog.getLog().log(parent.tag, LogLevel.ERROR, "Failed to synchronize Recents:$error")
            MobiLog.getLog().log(parent.tag, LogLevel.ERROR, StringUtils.getStackTraceString(error))
        }
    }
}
