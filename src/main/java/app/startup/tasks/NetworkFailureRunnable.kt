/*
 * Passed to the no-network dialog; running it fails the related wait task.
 */
package app.startup.tasks

class NetworkFailureRunnable(private val networkWaitAction: NetworkPollAction<*>) : Runnable {

  override fun run() {
    networkWaitAction.task.taskError(Exception("Failed to acquire network."))
  }

}
