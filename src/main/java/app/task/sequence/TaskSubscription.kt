/*
 * Cancellation hook that TaskRunner installs on the emitter. When the Completable is unsubscribed,
 * it calls cancel on the runner's task.
 */
package app.task.sequence

import rx.functions.Cancellable

class TaskSubscription(private val task: TaskRunner) : Cancellable {
    override fun cancel() {
        task.task.cancel()
    }
}
