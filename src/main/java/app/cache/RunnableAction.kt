/*
 * Adapts a lambda to Runnable, running it and discarding its return value.
 */
package app.cache

class RunnableAction(private val action: () -> Any) :
    Runnable {
    override fun run() {
        action()
    }
}
