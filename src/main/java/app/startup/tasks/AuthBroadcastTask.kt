package app.startup.tasks

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.task.sequence.ContextTask
import com.symerex.client.auth.AuthController

/**
 * Tells local listeners whether a user is logged in when the app comes to the foreground, before
 * the later startup tasks act on that state.
 */
class AuthBroadcastTask(context: Context,
                        private val authController: AuthController,
                        private val broadcastManager: LocalBroadcastManager) : ContextTask(context) {

    companion object {
        const val ACTION_AUTH_STATE = "com.symerex.mobiconnect.AUTH_STATE"
        const val EXTRA_LOGGED_IN = "is_logged_in"
    }

    /**
     * Always false: the state is sent on every foreground.
     */
    override fun isCompleted(): Boolean = false

    override fun execute() {
        val intent = Intent(ACTION_AUTH_STATE)
        intent.putExtra(EXTRA_LOGGED_IN, authController.isLoggedIn())
        broadcastManager.sendBroadcast(intent)
        taskComplete()
    }
}
