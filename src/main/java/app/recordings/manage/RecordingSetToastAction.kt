/*
 * Shows a long toast confirming the recording was set, using the upcoming-episode text or the
 * live-episode text from the owner's dictionary.
 */
package app.recordings.manage

import app.base.AppStrings
import com.symerex.client.connect.core.ui.ToastHelper
import rx.functions.Action0

class RecordingSetToastAction(private val owner: RecordingActionsBase, private val upcoming: Boolean) : Action0 {
    override fun call() {
        val message = owner.dictionary.getString(
                if (upcoming) AppStrings.upcoming_episode_recording_set_text else AppStrings.live_episode_recording_set_text
        )
        ToastHelper.showToast(owner.context, message, ToastHelper.Duration.LONG)
    }
}
