/*
 * Checks the profile manager's suspension flag once when executed. If the account is suspended, it
 * logs an error and shows the suspension dialog, and the task fails with AccountSuspendedException
 * only after the user dismisses that dialog. Otherwise it completes at once.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import app.alert.ErrorAlert
import app.analytics.RemoteLogHub
import app.content.AppUtils
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ui.alert.ErrorType

/**
 * This task checks if the user's account is in a suspended state and shows an error alert
 * if so
 */
class SuspendAccountCheckTask(context: Context, private val profileManager: ProfileManager)
    : ContextTask(context) {

    override fun execute() {
        when {
            profileManager.isAccountSuspended -> {
                RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "Account is suspended")
                AppUtils.showErrorDialog(
                    MobiAuthErrorAlertGenerator(errorType = MobiAuthErrorAlertGenerator.ErrorType.SUSPENDED),
                    object : ErrorAlert.ErrorDismissListener {
                        override fun onUserDismissedError(errorKey: ErrorType) {
                            // The failure is raised from the dismiss callback, so the task stays
                            // pending while the dialog is open.
                            taskError(AccountSuspendedException("Account is suspended"))
                        }
                    }
                )
            }
            else -> taskComplete()
        }
    }

    override fun isCompleted(): Boolean {
        // Returns false in every case, so how the task ends is decided only by execute.
        return false
    }

    companion object {
        private const val TAG: String = "SuspendAccountCheckTask"
    }
}
