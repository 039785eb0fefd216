/*
 * Registers the device with the server as a step of a startup task sequence and turns the outcome
 * into completion or a blocking error alert. execute sends the device id, model and type with the
 * bearer token and active profile id. Success records the device and calls taskComplete, while any
 * failure shows a non-cancelable alert whose listeners hold this task. isCompleted reports the
 * step as done without a request when an override, a disabled session or an empty profile id says
 * so.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.device.session.SessionState
import app.device.session.SetDeviceAction
import app.device.session.ErrorLogger
import app.settings.AppConfigOverrides
import app.startup.tasks.DeviceRegistrationTask
import app.startup.tasks.RegistrationRetryListener
import app.alert.ErrorAlert
import app.base.AppStrings
import app.error.code.ErrorCodeBuilder
import app.track.model.CollectionUtils
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.device.Device
import com.symerex.client.rest.data.device.DeviceErrors
import app.task.sequence.ContextTask

/**
 * Register this device with the server
 */
class DeviceRegistration(
        val deviceManager: SessionState,
        val loginController: LoginController,
        val sequenceType: SequenceType,
        appContext: Context) : ContextTask(appContext) {

    /**
     * Chooses how runSequenceType ends the task: FOREGROUND logs the user out and then completes,
     * while LOGIN fails the task.
     */
    enum class SequenceType {
        FOREGROUND,

        LOGIN
    }

    override fun execute() {
        val deviceId = SessionState.deviceId.invoke()
        val deviceType = SessionState.deviceType.invoke()
        val device = Device(deviceId, Constants.DEVICE_MODEL, deviceType)

        // SetDeviceAction runs only on success. Errors are translated by MobiErrorException before
        // they are logged and reach the subscriber, so the device-limit check sees the translated
        // error.
        SessionState.coreAPI.registerDevice(
            SessionState.authController.bearerToken,
            device,
            SessionState.profileManager.activeProfileId
        )
            .doOnCompleted(SetDeviceAction(device))
            .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable())
            .doOnError { ErrorLogger("Device Register").call(it) }
            .subscribe({
                taskComplete()
            }) { error ->
                if (with(DeviceErrors) { error.isDeviceLimitError() }) {
                    // Device-limit errors carry DLI code 1 in the alert's error text, and every
                    // other failure uses code 2.
                    showDeviceLimitAlert(this,
                            AppStrings.device_limit_can_not_add_device_title,
                            AppStrings.device_limit_can_not_add_device_message,
                            1,
                            error)
                } else {
                    showDeviceLimitAlert(this,
                            AppStrings.device_limit_error_title,
                            AppStrings.device_limit_error_message,
                            2,
                            error)
                }
            }
    }

    override fun isCompleted(): Boolean {
        // Comparing with true makes a null override count as false.
        return AppConfigOverrides.LoggingOverrides.getIgnoreDeviceRegistrationResult() == true ||
                SessionState.isDisabled.invoke() ||
                CollectionUtils.isEmptyText(SessionState.profileManager.activeProfileId)
    }

    companion object {
        /**
         * The alert cannot be cancelled, so it ends only through its dismiss or action listener,
         * and both are given this registration.
         */
        fun showDeviceLimitAlert(registration: DeviceRegistration, titleId:Int, messageId:Int, dliCode:Int, error: Throwable) {
            ErrorAlert.ErrorAlertBuilder(ErrorType.GENERIC_ERROR).apply {
                this.titleId = titleId
                this.messageId = messageId
                setExtraTextRes(ErrorCodeBuilder("DLI").apply { code = dliCode }.withError(error))
                analyticsCategory = "NONE"
                setCancelable(false)
                dismissListener2 = RegistrationRetryListener(registration)
                actionListener = DeviceRegistrationTask(registration)
            }.showWithoutActivity()
        }

        fun runSequenceType(registration: DeviceRegistration) {
            when (registration.sequenceType) {
                DeviceRegistration.SequenceType.FOREGROUND -> registration.loginController.logUserOut {
                    registration.taskComplete()
                }
                DeviceRegistration.SequenceType.LOGIN -> registration.taskError(Exception("Device registration taskError"))
            }
        }
    }


}
