/*
 * Click handler for a recording actions dialog. It matches the clicked view against the owner's
 * buttons by equality and runs the corresponding action on the owner's content data. Whatever was
 * clicked, it then dismisses the dialog.
 */
package com.symerex.client.connect.mobile.recordings

import android.view.View
import app.playback.options.DialogHelper
import app.recording.list.RecordingActionsDialog

/**
 * Handles clicks on the recording dialog buttons.
 */
class RecordingActionsClickHandler(val owner: RecordingActionsDialog) : (View?) -> Unit {
    override fun invoke(view: View?) {

        // A null or unmatched view runs no action, but the dialog is still dismissed.
        when (view) {
            owner.infoButton -> DialogHelper.instance.showContentInfo(owner.context, owner.contentData, owner.view)
            owner.deleteButton -> owner.recordingActionHandler.recordIndividual(owner.contentData, owner.refreshAction)
            owner.stopButton -> owner.recordingActionHandler.stopSeriesOrRecording(owner.contentData, owner.refreshAction)
            owner.cancelButton -> owner.recordingActionHandler.cancelSeriesOrRecording(owner.contentData, owner.refreshAction)
            // The extension result goes to ExtendResultListener, which ignores it.
            owner.extendButton -> owner.recordingActionHandler.updateRecordingPostRoll(owner.contentData, ExtendResultListener)
        }
        owner.dismiss()
    }
}
