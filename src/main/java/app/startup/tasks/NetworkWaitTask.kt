/*
 * Waits for a network before startup goes on. If connected, it completes at once. Airplane mode
 * shows a dialog and fails the task. Otherwise it polls every second through NetworkPollAction,
 * which may hand off to NetworkConnectedListener.
 */
package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class NetworkWaitTask(context: Context,
                      val networkManager: NetworkManager) : ContextTask(context) {

  /**
   * Shared with the poll action and the listener so either can stop polling.
   */
  var pollSubscription: Subscription? = null
  val logTag = NetworkWaitTask::class.java.simpleName

  override fun isCompleted(): Boolean {
    if (networkManager.isNetworkConnected()) {
      // As a side effect, a connected check records the network type.
      networkManager.recordNetworkType(NetworkUtil.getNetworkState(context))
      return true
    }
    return false
  }

  override fun execute() {
    if (networkManager.isNetworkConnected()) {
      taskComplete()
    } else if (NetworkUtil.isAirplaneModeOn(networkManager.context)) {
      networkManager.showAirplaneModeDialog(context)
      this.taskError(Exception("airplane mode taskError"))
    } else {
      RemoteLogHub.getInstance().log(logTag, LogLevel.INFO, "Waiting on Network...")
      pollSubscription?.unsubscribe()
      // poll the network state once a second
      pollSubscription = Observable.interval(1L, TimeUnit.SECONDS).subscribe(NetworkPollAction(this))
    }
  }
}
