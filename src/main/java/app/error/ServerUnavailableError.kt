package app.error

import app.alert.ErrorAlert
import app.base.AppStrings
import com.symerex.client.connect.core.ui.alert.ErrorType

/**
 * Error alert builder for the case when server is not available.
 *
 * @param throwable Throwable to build error alert with.
 */
internal class ServerUnavailableError(
    throwable: Throwable
) : ErrorAlert.ErrorAlertBuilder(
    ErrorType.GENERIC_ERROR
) {
    init {
        this.titleId = AppStrings.server_not_available_title
        this.messageId = AppStrings.server_not_available_message
        this.analyticsCategory = "NONE"
        // The throwable is only attached as the cause. The title and message stay the same
        // whatever the failure is.
        setCancelable(false)
        this.cause = throwable
    }
}
