/*
 * Error handler for LoadingFragment's hide timer; it only logs the message, so a failed hide
 * leaves the fragment showing.
 */
package app.channel.switching

import app.analytics.RemoteLogHub
import rx.functions.Action1
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel

internal object HideErrorAction : Action1<Throwable> {
    override fun call(e: Throwable) {
        RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.ERROR,
                "Error while hiding LoadingFragment {}", e.message)
    }
}
