/*
 * Runnable that, when run, passes its listener to notifyCancelled on the recording actions.
 */
package app.recordings.manage

import java.lang.Runnable

class DeferredTask(
    private val recordingActions: RecordingActionsBase,
    private val task: BoolIntListener?
) : Runnable {

    override fun run() {
        recordingActions.notifyCancelled(task)
    }
}
