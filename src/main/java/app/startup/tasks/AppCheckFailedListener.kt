/*
 * Alert action listener that fails the given upgrade-check task with a SimpleException.
 */
package app.startup.tasks

import app.alert.BaseAlert.ActionListener
import com.symerex.client.connect.core.ui.alert.SimpleException

class AppCheckFailedListener(private val task: AppUpgradeCheckTask) : ActionListener {

  override fun onAction() {
    task.taskError(SimpleException("App Check Failed"))
  }

}
