package app.task.sequence

/**
 * Builds a [TaskSequence] from groups of tasks. Groups run one after another, in the order they
 * were added; an error in one group stops the groups after it.
 */
interface SequenceBuilder {
    fun addTasks(vararg tasks: ContextTask): SequenceBuilder

    fun addNextTasks(vararg tasks: ContextTask): SequenceBuilder

    fun addNextTaskList(tasks: List<ContextTask>): SequenceBuilder

    fun build(): TaskSequence
}
