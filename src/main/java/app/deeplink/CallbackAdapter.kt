/*
 * Adapts a Kotlin function to an RxJava Action1; each result is passed to the function, and its
 * return value is dropped.
 */
package app.deeplink

import rx.functions.Action1

class CallbackAdapter(private val callback: Function1<Any?, Any>) : Action1<Any?> {

    override fun call(result: Any?) {
        callback.invoke(result)
    }
}
