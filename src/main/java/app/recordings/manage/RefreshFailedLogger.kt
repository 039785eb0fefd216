/*
 * Rx error action that logs a failed refresh to the remote log at error level; a null error is
 * printed as null.
 */
package app.recordings.manage

import app.analytics.RemoteLogHub
import rx.functions.Action1
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

class RefreshFailedLogger : Action1<Throwable?> {
    override fun call(error: Throwable?) {
        RemoteLogHub.getInstance().log("RecordingsRefreshPolicyHandler", LogLevel.ERROR,
            "Refresh failed with error: $error")
    }

    companion object {
        val INSTANCE = RefreshFailedLogger()
    }
}
