package app.task.sequence.builder

import app.task.sequence.ContextTask
import app.task.sequence.TaskRunner
import app.task.sequence.TaskSequence
import rx.Completable

/**
 * Sequence builder for context tasks: each task runs through a [TaskRunner].
 */
open class DefaultSequenceBuilder<T : ContextTask> : TaskSequence.SequenceBuilder<T>(RunnerTransformer()) {

    class RunnerTransformer<T : ContextTask> : TaskSequence.TaskTransformer<T> {
        override fun transform(task: T): Completable {
            return Completable.fromEmitter(TaskRunner(task))
        }
    }
}
