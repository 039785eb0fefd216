/*
 * Removes the Watch Next programs through the manager as soon as a logout is reported.
 */
package app.watchnext

import com.symerex.client.connect.core.login.LoginListener

class LoginStateListener(private val watchNextManager: WatchNextManager) : LoginListener {
    override fun onLoggedOut() {
        watchNextManager.clearWatchNext()
    }
}
