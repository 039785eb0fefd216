/*
 * Closes a persistent alert when the app comes back to the foreground, first recording the current
 * network type with NetworkManager; going to the background is ignored.
 */
package app.alert

import app.session.LifecycleListener
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil

class DialogForegroundListener(private val owner: AlertManager) : LifecycleListener {
    override fun onForeground(firstTime: Boolean, freshLaunch: Boolean) {
        val manager = NetworkManager.getInstance()
        manager.recordNetworkType(NetworkUtil.getNetworkState(manager.context))
        AlertManager.dismissAlert(owner)
    }

    override fun onBackground(finishing: Boolean) {

    }
}
