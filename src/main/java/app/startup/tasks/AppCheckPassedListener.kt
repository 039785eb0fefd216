/*
 * Alert action listener that completes the given deregistration task.
 */
package app.startup.tasks

import app.alert.BaseAlert.ActionListener

class AppCheckPassedListener(private val parent: DeviceDeregisterTask) : ActionListener {
  override fun onAction() {
    parent.taskComplete()
  }

}
