/*
 * On the first reconnection, stops any poll and removes itself from NetworkManager's listeners so
 * it fires once, then completes the wait task.
 */
package app.startup.tasks

import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil

class NetworkConnectedListener(private val task: NetworkWaitTask) : NetworkManager.NetworkListener {

  override fun onNetworkDisconnected() {
  }

  override fun onNetworkConnected(networkState: NetworkUtil.NetworkState) {
    task.pollSubscription?.unsubscribe()
    NetworkManager.getInstance().networkListeners.remove(this)
    task.taskComplete()
  }
}
