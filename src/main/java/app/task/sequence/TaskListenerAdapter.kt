/*
 * Connects a task's listener callbacks to its TaskRunner. It records profiling finish or failure
 * under the task name, and it releases the runner's blocked call.
 */
package app.task.sequence

import app.profiling.failTask
import app.profiling.finishTask

class TaskListenerAdapter(private val task: TaskRunner) : Task.Listener {
    override fun onCompleted() {
        task.task.taskName.finishTask()

        task.latch.countDown()
    }

    override fun onError(error: Throwable) {
        task.task.taskName.failTask()

        // The error is stored before the latch is counted down, so the runner reads it once await
        // returns.
        task.error = error
        task.latch.countDown()
    }
}
