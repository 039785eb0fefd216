package app.startup.tasks

import android.content.Context
import app.analytics.RemoteLogHub
import app.task.sequence.ContextTask
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

/**
 * Writes the stored auth state to the remote log on each foreground. The token itself is never
 * logged.
 */
class AuthLoggingTask(context: Context,
                      private val authController: AuthController,
                      private val log: RemoteLogHub) : ContextTask(context) {

    private val logTag = AuthLoggingTask::class.java.simpleName

    override fun isCompleted(): Boolean = false

    override fun execute() {
        log.log(logTag, LogLevel.INFO, "Auth state: loggedIn=" + authController.isLoggedIn() +
                " accessTokenValid=" + authController.isAccessTokenValid +
                " accessTokenExpired=" + authController.isAccessTokenExpired)
        taskComplete()
    }
}
