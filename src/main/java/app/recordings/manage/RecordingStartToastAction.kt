/*
 * Shows a long toast when recording begins: the recording-set text if recordingSet is true,
 * otherwise the start message, both from the owner's dictionary.
 */
package app.recordings.manage

import app.base.AppStrings
import com.symerex.client.connect.core.ui.ToastHelper
import rx.functions.Action0

class RecordingStartToastAction(private val owner: RecordingActionsBase, private val recordingSet: Boolean) : Action0 {
    override fun call() {
        ToastHelper.showToast(
            owner.context,
            owner.dictionary.getString(if (recordingSet) AppStrings.recording_set_text else AppStrings.rec_toast_start_message),
            ToastHelper.Duration.LONG
        )
    }
}
