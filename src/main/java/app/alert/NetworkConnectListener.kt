/*
 * Closes a persistent alert through AlertManager.dismissAlert as soon as a network connection is
 * reported; disconnection is ignored.
 */
package app.alert

import com.symerex.client.connect.core.util.NetworkManager.NetworkListener
import com.symerex.client.util.NetworkUtil

class NetworkConnectListener(private val owner: AlertManager) : NetworkListener {
    override fun onNetworkConnected(networkState: NetworkUtil.NetworkState) {
        AlertManager.dismissAlert(owner)
    }

    override fun onNetworkDisconnected() {

    }
}
