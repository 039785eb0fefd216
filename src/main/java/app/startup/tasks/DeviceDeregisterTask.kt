/*
 * Deregisters the current device for the admin profile through coreAPI and clears
 * SessionState.device on success. If the call fails, a non-cancelable error alert is shown.
 * Pressing its action or dismissing it completes the task, so startup continues after a failed
 * deregistration.
 */
package app.startup.tasks

import android.content.Context
import app.alert.ErrorAlert
import app.base.AppStrings
import app.device.session.ErrorLogger
import app.error.code.ErrorCodeBuilder
import app.device.session.SessionState
import app.settings.AppConfigOverrides
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.MobiErrorException

class DeviceDeregisterTask(private val deviceManager: SessionState,
                           context: Context) : ContextTask(context) {

  override fun execute() {
    val coreApi = SessionState.coreAPI
    val bearerToken = SessionState.authController.bearerToken
    // Both ids may be null here; isCompleted returns true for a missing device or an empty admin
    // profile id.
    val profileId = SessionState.profileManager.getAdminProfile()?.profile_id
    val deleteDeviceId = SessionState.device?.native_device_id
    // The device is cleared only on completion; errors pass through HTTP translation and then to
    // ErrorLogger before reaching the subscriber.
    val deregister = coreApi.deregisterDevice(bearerToken, profileId, deleteDeviceId)
        .doOnCompleted { SessionState.device = null }
        .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable()).onErrorResumeNext(ErrorLogger("Device Deregister"))
    deregister.subscribe({
      taskComplete()
    }) { throwable ->
      val alert = ErrorAlert.ErrorAlertBuilder(ErrorType.GENERIC_ERROR)
      alert.titleId = AppStrings.unified_error_title
      alert.messageId = AppStrings.deregister_device_failed_message
      // The extra text combines the "DLI" prefix, code 3 and the throwable.
      alert.setExtraTextRes(ErrorCodeBuilder("DLI").apply { code = 3 }.withError(throwable))
      alert.analyticsCategory = "NONE"
      alert.setCancelable(false)
      // Both listeners call taskComplete, so the alert ends the task either way.
      alert.dismissListener2 = DismissCompleteListener(this@DeviceDeregisterTask)
      alert.actionListener = AppCheckPassedListener(this@DeviceDeregisterTask)
      alert.showWithoutActivity()
    }
  }

  override fun isCompleted(): Boolean {
    // nothing to deregister when disabled, without a registered device or without an admin profile
    return (AppConfigOverrides.LoggingOverrides.getIgnoreDeviceRegistrationResult() == true ||
        SessionState.isDisabled.invoke() ||
        SessionState.device == null ||
        StringUtils.isEmpty(SessionState.profileManager.getAdminProfile()?.profile_id))
  }
}
