/*
 * Organises tasks into groups and chains them as RxJava Completables. A builder collects groups,
 * either sequential from a list or parallel from varargs. The built sequence concatenates the
 * groups, so each group starts only after the previous one completes. A transformer maps each task
 * to a Completable, and RunnerTransformer does this through TaskRunner.
 */
package app.task.sequence

import rx.Completable
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

class TaskSequence(private val subsequences: List<TaskSequence.TaskCompletable>) {

    fun toCompletable(): Completable {
        return Completable.concat(subsequences.map(TaskSequence.TaskCompletable::toCompletable))
    }

    interface TaskCompletable {
        fun toCompletable(): Completable
    }

    class SequentialTasks<T : Task>(
        private val tasks: List<T>,
        private val transformer: TaskSequence.TaskTransformer<T>
    ) : Task(), TaskCompletable {

        override fun toCompletable(): Completable {
            // Each task is subscribed only after the previous one completes. The first error skips
            // the remaining tasks.
            return Completable.concat(tasks.map(transformer::transform))
        }

        override fun execute() {
            // Lets a whole group run as a single Task. The result goes to this group's own
            // listener.
            toCompletable().subscribe(Action0 { taskComplete() }, Action1<Throwable> { this.taskError(it) })
        }
    }

    class ParallelTasks<T : Task>(
        private val tasks: List<T>,
        private val transformer: TaskSequence.TaskTransformer<T>
    ) : Task(), TaskCompletable {

        override fun toCompletable(): Completable {

            // Each task is moved to an io thread so that blocking TaskRunner calls overlap. The
            // merged Completable completes when all of them have completed and fails on the first
            // error.
            val parallelTasks = tasks.map { task: T -> transformer.transform(task).subscribeOn(Schedulers.io()) }

            return Completable.merge(parallelTasks)
        }

        override fun execute() {
            toCompletable().subscribe(Action0 { taskComplete() }, Action1<Throwable> { this.taskError(it) })
        }
    }

    class RunnerTransformer : TaskTransformer<ContextTask> {
        override fun transform(task: ContextTask): Completable {
            return Completable.fromEmitter(TaskRunner(task))
        }
    }

    open class SequenceBuilder<T : Task>(private val transformer: TaskSequence.TaskTransformer<T>) {

        private val tasks = arrayListOf<TaskSequence.TaskCompletable>()

        /**
         * Returns the live list, so changes to it alter later builds.
         */
        fun getTasks() = tasks

        /**
         * The overloads differ in behaviour: addTasks(listOf(a, b)) runs a and then b, while
         * addTasks(a, b) runs a and b at the same time.
         */
        fun addTasks(tasks: List<T>): SequenceBuilder<T> {
            this.tasks.add(TaskSequence.SequentialTasks(tasks, transformer))
            return this
        }

        fun addTasks(vararg tasks: T): SequenceBuilder<T> {
            val taskList = tasks.toMutableList()
            this.tasks.add(TaskSequence.ParallelTasks(taskList, transformer))
            return this
        }

        @Suppress("UNUSED")
        fun addAllTasks(vararg tasks: T): SequenceBuilder<T> {
            addTasks(tasks.toMutableList())
            return this
        }

        fun build(): TaskSequence {
            // The list is copied, so groups added after build do not reach this sequence.
            return TaskSequence(tasks.toMutableList())
        }
    }

    class ContextSequenceBuilder : SequenceBuilder<ContextTask>(RunnerTransformer())

    interface TaskTransformer<T : Task> {
        fun transform(task: T): Completable
    }
}
