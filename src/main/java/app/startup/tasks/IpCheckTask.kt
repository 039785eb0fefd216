package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.ProfileManager
import rx.functions.Action0
import rx.functions.Action1

/**
 * Refreshes the access token for the current IP address, so the in-home state is known before
 * startup goes on, and keeps the IP checked on later network changes and token refreshes.
 */
class IpCheckTask(private val ipChecker: IPChecker, private val profileManager: ProfileManager, context: Context) : ContextTask(context) {

    /**
     * With the in-home check off there is nothing to verify.
     */
    override fun isCompleted(): Boolean = !profileManager.isInHomeCheckEnabled()

    override fun execute() {
        ipChecker.enable()
        ipChecker.verifyIp()
                .subscribe(Action0 { taskComplete() },
                        Action1<Throwable> {
                            RemoteLogHub.getInstance().log("IpCheckTask", LogLevel.ERROR, "IP check failed: $it")
                            taskError(it)
                        })
    }
}
