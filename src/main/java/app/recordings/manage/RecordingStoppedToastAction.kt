/*
 * Shows a long toast with the recording-stopped text from the owner's dictionary, in the owner's
 * context.
 */
package app.recordings.manage

import app.base.AppStrings
import com.symerex.client.connect.core.ui.ToastHelper
import rx.functions.Action0

class RecordingStoppedToastAction(private val owner: RecordingActionsBase) : Action0 {
    override fun call() {
        ToastHelper.showToast(
            owner.context,
            owner.dictionary.getString(AppStrings.recording_stopped_text),
            ToastHelper.Duration.LONG
        )
    }
}
