/*
 * Adapts a Kotlin callback to RxJava's Action0; call() simply invokes it.
 */
package app.channel.switching

import rx.functions.Action0

internal class SearchNextChannelAction(private val searchNextChannelCallback: () -> Unit) : Action0 {

    override fun call() {
        searchNextChannelCallback()
    }
}
