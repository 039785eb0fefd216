/*
 * Logs a failed recordings refresh to the remote log hub at ERROR level, including the throwable's
 * string form.
 */
package app.recordings.manage

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

internal object RefreshErrorLogger : Action1<Throwable> {
    override fun call(error: Throwable) {
        RemoteLogHub.getInstance().log("ManageRecordings", LogLevel.ERROR,
                "Recordings Refresh Policy failed: $error")
    }
}
