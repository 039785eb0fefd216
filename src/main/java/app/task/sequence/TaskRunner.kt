/*
 * Turns one ContextTask into the body of a Completable. An already-completed task completes at
 * once. Otherwise the runner installs a cancellation hook, a latch and a listener adapter, runs
 * execute, and blocks the subscribing thread until the task reports back.
 */
package app.task.sequence

import app.analytics.RemoteLogHub
import app.profiling.beginTask
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.CompletableEmitter
import rx.functions.Action1
import java.util.concurrent.CountDownLatch

class TaskRunner(val task: ContextTask) : Action1<CompletableEmitter> {

    var error: Throwable? = null
    lateinit var latch: CountDownLatch

    override fun call(emitter: CompletableEmitter) {
        task.taskName.beginTask()
        if (!task.isCompleted()) {
            emitter.setCancellation(TaskSubscription(this))

            // The latch and listener must exist before execute, because a task that finishes
            // synchronously, such as AdvertisingIdTask, counts down during that call.
            latch = CountDownLatch(1)

            task.listener = TaskListenerAdapter(this)
            RemoteLogHub.getInstance().log("Sequence", LogLevel.INFO, "Task Executing... [${task.taskName}]")
            task.execute()

            try {
                // If a task never calls taskComplete or taskError, this thread waits forever. An
                // interrupt is passed on as an error.
                latch.await()
                if (null != error) {
                    emitter.onError(error!!)
                } else {
                    emitter.onCompleted()
                }

            } catch (ie: InterruptedException) {
                emitter.onError(ie)
            }
        } else {
            RemoteLogHub.getInstance().log("Sequence", LogLevel.INFO, "Task Already Completed: [${task.taskName}]")

            emitter.onCompleted()
        }

    }
}
