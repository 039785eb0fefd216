/*
 * When the user dismisses an error alert, reruns the given device registration sequence, whatever
 * the error type.
 */
package app.startup.tasks

import app.alert.ErrorAlert.ErrorDismissListener
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.ui.alert.ErrorType

class RegistrationRetryListener(private val registration : DeviceRegistration) :
  ErrorDismissListener {
  override fun onUserDismissedError(it: ErrorType) {
    DeviceRegistration.runSequenceType(registration)
  }

}
