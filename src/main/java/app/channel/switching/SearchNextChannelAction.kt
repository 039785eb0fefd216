package app.channel.switching

import c0.e0.a

/**
 * Lets a plain Kotlin callback be passed where an `a` is expected; every call runs it.
 */
internal class SearchNextChannelAction(private val searchNextChannelCallback: () -> Unit) : a {

    override fun call() {
        searchNextChannelCallback()
    }
}
