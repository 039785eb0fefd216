/*
 * Runnable adapter that calls the given function each time it is run.
 */
package app.workerqueue

class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }
}
