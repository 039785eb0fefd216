/*
 * Base unit of work. Subclasses do their work in execute and must end with exactly one call to
 * taskComplete or taskError. Each of those runs onFinished first and then notifies the listener,
 * if one is set.
 */
package app.task.sequence

abstract class Task {
    /**
     * When this is null, completion and errors are still passed to onFinished but go no further.
     */
    var listener: Listener? = null

    open val taskName: String = javaClass.simpleName

    abstract fun execute()

    fun taskComplete() {
        onFinished()
        listener?.onCompleted()
    }

    fun taskError(error: Throwable) {
        onFinished()
        listener?.onError(error)
    }

    open fun cancel() {}
    open fun onFinished() {}

    interface Listener {
        fun onCompleted()
        fun onError(error: Throwable)
    }
}
