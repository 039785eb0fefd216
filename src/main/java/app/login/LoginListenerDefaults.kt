/*
 * Provides no-op onLoggedIn and onLoggedOut handlers for a LoginListener.
 */
package app.login

import com.symerex.client.connect.core.login.LoginListener

object LoginListenerDefaults {
    @JvmStatic
    fun onLoggedIn(loginListener: LoginListener) {}

    @JvmStatic
    fun onLoggedOut(loginListener: LoginListener) {}
}
