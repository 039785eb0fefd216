/*
 * Reports any error from the quota-change stream to the remote log at error level, under the quota
 * log tag.
 */
package app.landing

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.functions.Action1

object QuotaErrorLogger : Action1<Throwable> {
    override fun call(error: Throwable) {
        RemoteLogHub.getInstance().log(QuotaLogTags.TAG, LogLevel.ERROR, "Error on quota change: $error")
    }
}
