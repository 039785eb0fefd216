package app.task.sequence

import rx.CompletableEmitter
import rx.functions.Action1

/**
 * Runs the task once for each subscription of Completable.fromEmitter and reports its end to the
 * emitter; unsubscribing cancels the task.
 */
class TaskEmitterAction(private val task: Task) : Action1<CompletableEmitter> {
    override fun call(emitter: CompletableEmitter) {
        task.listener = object : Task.Listener {
            override fun onCompleted() {
                emitter.onCompleted()
            }

            override fun onError(error: Throwable) {
                emitter.onError(error)
            }
        }
        emitter.setCancellation { task.cancel() }
        task.execute()
    }
}
