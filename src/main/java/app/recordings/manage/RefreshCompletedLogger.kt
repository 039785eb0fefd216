/*
 * Rx completion action that writes a debug-level "Refresh completed." entry to the remote log
 * under the RecordingsRefreshPolicyHandler tag.
 */
package app.recordings.manage

import app.analytics.RemoteLogHub
import rx.functions.Action0
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

class RefreshCompletedLogger : Action0 {
    override fun call() {
        RemoteLogHub.getInstance().log("RecordingsRefreshPolicyHandler", LogLevel.DEBUG, "Refresh completed.")
    }

    companion object {
        val INSTANCE = RefreshCompletedLogger()
    }
}
