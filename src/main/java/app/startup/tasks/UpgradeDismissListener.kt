/*
 * Turns the user's dismissal of the upgrade-check alert into a task error, so the task ends in
 * failure instead of completing.
 */
package app.startup.tasks

import app.alert.ErrorAlert.ErrorDismissListener
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException

class UpgradeDismissListener(private val task: AppUpgradeCheckTask) : ErrorDismissListener {
    override fun onUserDismissedError(errorType: ErrorType) {
        task.taskError(SimpleException("App Check Failed"))
    }
}
