/*
 * Shows a long toast with the owner's dictionary string for the recording-cancelled key, using the
 * owner's context on each call.
 */
package app.recordings.manage

import app.base.AppStrings
import com.symerex.client.connect.core.ui.ToastHelper
import rx.functions.Action0

internal class CancelToastAction(private val owner: RecordingActionsBase) : Action0 {
    override fun call() {
        ToastHelper.showToast(owner.context, owner.dictionary.getString(AppStrings.recording_cancelled_text),
                ToastHelper.Duration.LONG)
    }
}
