/*
 * Error handler that sends the throwable, possibly null, to the remote log at error level, tagged
 * RecordingsRefreshPolicyHandler.
 */
package app.recordings.manage

import com.symerex.client.connect.core.log.event.EventConstants
import app.analytics.RemoteLogHub
import rx.functions.Action1

object RecordingUsageErrorLogger : Action1<Throwable> {
    override fun call(err: Throwable?) {
        val logPayload = "Error loading recording usage summary: $err"
        RemoteLogHub.getInstance().log("RecordingsRefreshPolicyHandler", EventConstants.LogLevel.ERROR, logPayload)
    }
}
