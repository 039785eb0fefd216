/*
 * Completes the deregistration task when the user dismisses its error alert, whatever the error
 * type.
 */
package app.startup.tasks

import app.alert.ErrorAlert.ErrorDismissListener
import com.symerex.client.connect.core.ui.alert.ErrorType

class DismissCompleteListener(private val parent: DeviceDeregisterTask)
  : ErrorDismissListener {
  override fun onUserDismissedError(it: ErrorType) {
    parent.taskComplete()
  }

}
