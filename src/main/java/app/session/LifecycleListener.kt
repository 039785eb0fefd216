/*
 * Callbacks for the app entering foreground or background, with flags from the caller.
 */
package app.session

interface LifecycleListener {
    fun onForeground(firstTime: Boolean, reconnected: Boolean)
    fun onBackground(shouldShutdown: Boolean)
}
