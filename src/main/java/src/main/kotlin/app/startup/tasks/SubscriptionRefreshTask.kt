package app.startup.tasks

import android.content.Context
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.vending.VendingManager
import app.analytics.RemoteLogHub as MobiLog
import app.task.sequence.ContextTask
import rx.functions.Action0
import rx.functions.Action1

/**
 * Refreshes the user's subscriptions as part of the loading sequence. On failure we fail open and
 * allow the user to proceed with whatever subscriptions we currently have.
 */
class SubscriptionRefreshTask(private val vendingManager: VendingManager, private val loginController: LoginController, context: Context) : ContextTask(context) {
    override fun execute() {
        // Both outcomes complete the task. On failure, startup continues with the subscriptions
        // already held.
        vendingManager.refreshSubscriptions()
                .subscribe(Action0 { taskComplete() },
                        Action1<Throwable> {
                            // fail open.
                            MobiLog.getLog().log("Startup Sequence", EventConstants.LogLevel.ERROR, "Failed to refresh subscriptions. Fail Opened.")
                            taskComplete()
                        })
    }

    /**
     * The conditions are ORed, so any one of them marks the task complete without a refresh.
     */
    override fun isCompleted(): Boolean {
        val vendingState = vendingManager.state
        // if refreshes aren't allowed as part of startup, we can skip this task
        val shouldSkip = !vendingState.isRefreshingAllowed ||
                // if we have a pending sync request. Leave it.
                vendingState.isSyncRequested ||
                // if the user isn't logged in, don't pull subs.
                loginController.loginStatus != LoginStatus.LoggedIn
        return shouldSkip
    }
}
