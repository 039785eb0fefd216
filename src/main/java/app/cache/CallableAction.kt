/*
 * Adapts a Kotlin lambda to Callable; call runs the lambda and returns its result.
 */
package app.cache

import java.util.concurrent.Callable

class CallableAction<T>(private val block: () -> T) : Callable<T> {
    override fun call(): T {
          return   block()
    }
}
