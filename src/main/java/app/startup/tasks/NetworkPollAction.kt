/*
 * Handles each poll tick: completes the task once connected, or at tick 10 stops polling, shows
 * the no-network dialog and waits for a connection listener.
 */
package app.startup.tasks

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.util.NetworkManager
import rx.functions.Action1

class NetworkPollAction<T : Long>(val task: NetworkWaitTask) : Action1<T> {

  override fun call(tick: T?) {
    RemoteLogHub.getInstance().log(task.logTag, LogLevel.ERROR, "Failed to acquire network.")
    if (task.networkManager.isNetworkConnected()) {
      task.pollSubscription?.unsubscribe()
      task.taskComplete()
    } else if (tick != null && tick == 10L) {
      task.pollSubscription?.unsubscribe()
      NetworkManager.showNoNetworkDialog(NetworkFailureRunnable(this))
      NetworkManager.getInstance().networkListeners.add(NetworkConnectedListener(task))
    }
  }
}
