/*
 * Holds one shared login listener that answers every logout by asking its LoginController to log
 * in again.
 */
package app.startup.tasks

import app.analytics.RemoteLogHub as MobiLog
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginListener

object ForceLoginMonitor {
    /**
     * Lives in a singleton object, so one instance is shared across the process; nothing here
     * assigns or registers it.
     */
    var listener: ForceLoginListener? = null

    class ForceLoginListener(private val loginController: LoginController) : LoginListener {
        override fun onLoggedOut() {
            MobiLog.getLog().logDebug("ForceLoginMonitor", "onLoggedOut() START")
            MobiLog.getLog().log("ForceLoginMonitor", EventConstants.LogLevel.INFO, "anonymous mode not allowed, forcing login")
            loginController.tryToLogin()
            MobiLog.getLog().logDebug("ForceLoginMonitor", "onLoggedOut() END")
        }
    }
}
