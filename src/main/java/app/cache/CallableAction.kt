package app.cache

import java.util.concurrent.Callable

class CallableAction(private val block: () -> Any) : Callable<Any> {
    override fun call(): Any {
          // Unlike RunnableAction, this returns the block's result to the caller.
          return   block()
    }
}
