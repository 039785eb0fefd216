package app.recordings.manage

import com.symerex.client.connect.core.ui.ToastHelper
import app.base.AppStrings
import rx.functions.Action0

/**
 * Shows a long toast with the recording-deleted text from owner's dictionary, using owner's
 * context.
 */
class RecordingDeletedNotifier(val owner: RecordingActionsBase) : Action0 {

    override fun call() {
        ToastHelper.showToast(owner.context,
                owner.dictionary.getString(AppStrings.recording_deleted_text), ToastHelper.Duration.LONG)
    }
}
