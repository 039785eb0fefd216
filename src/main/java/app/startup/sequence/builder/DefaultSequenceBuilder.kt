package app.startup.sequence.builder

import app.task.sequence.ContextTask
import app.task.sequence.SequenceBuilder
import app.task.sequence.TaskSequence

/**
 * Builder of the foreground start-up sequence. Each call adds a group whose tasks run in the
 * given order, each after the previous one completes; the groups run in the order they were added.
 */
class DefaultSequenceBuilder : SequenceBuilder {

    private val builder = app.task.sequence.builder.DefaultSequenceBuilder<ContextTask>()

    override fun addTasks(vararg tasks: ContextTask): SequenceBuilder {
        builder.addTasks(tasks.toList())
        return this
    }

    override fun addNextTasks(vararg tasks: ContextTask): SequenceBuilder {
        builder.addTasks(tasks.toList())
        return this
    }

    override fun addNextTaskList(tasks: List<ContextTask>): SequenceBuilder {
        builder.addTasks(tasks)
        return this
    }

    override fun build(): TaskSequence = builder.build()
}
