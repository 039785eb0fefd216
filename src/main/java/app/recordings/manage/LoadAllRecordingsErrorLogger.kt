/*
 * Rx error handler that reports a failure to load all recordings to the remote log at error level,
 * under the RecordingsRefreshPolicyHandler tag.
 */
package app.recordings.manage

import app.analytics.RemoteLogHub
import rx.functions.Action1
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

class LoadAllRecordingsErrorLogger : Action1<Throwable> {
    override fun call(error: Throwable) {
        RemoteLogHub.getInstance().log("RecordingsRefreshPolicyHandler", LogLevel.ERROR,
            "Error loading all recordings: $error")
    }

    companion object {
        val INSTANCE = LoadAllRecordingsErrorLogger()
    }
}
