/*
 * Logs a failed playback-options load under the dialog's TAG and then closes the dialog.
 */
package app.playback.options

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

class PlaybackOptionsErrorAction<T>(
    private val dialog: PlaybackOptionsDialog
) : Action1<Any> {
    override fun call(throwable: Any) {
        // The argument is cast to Throwable, so only Throwable values are expected here.
        RemoteLogHub.getInstance().log(
            PlaybackOptionsDialog.TAG, EventConstants.LogLevel.ERROR,
            "Error while loading Playback Options: " + (throwable as Throwable)
        )
        dialog.dismiss()
    }
}
