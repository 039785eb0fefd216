package app.base.startup.sequence

import app.task.sequence.TaskElement

/**
 * The task element handed to [com.symerex.client.connect.core.lifecycle.AppStartupSequence].
 * The foreground tasks themselves are built per activity by AppLifecycle.startSequence, so this
 * element carries no tasks of its own.
 */
class TaskElementProvider : TaskElement()
