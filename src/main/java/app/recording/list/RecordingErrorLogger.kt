/*
 * Error callback for the single-recording fetch. It sends the throwable to the remote log under
 * "ManageRecordings" at error level, after a fixed message prefix.
 */
package app.recording.list

import app.analytics.RemoteLogHub
import app.util.concatThrowable
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

object RecordingErrorLogger : Action1<Throwable> {
    override fun call(o: Throwable?) {
        val throwable = o
        RemoteLogHub.getInstance().log("ManageRecordings", LogLevel.ERROR, concatThrowable("Error occured while fetching movie recording: ", throwable))
    }
}
