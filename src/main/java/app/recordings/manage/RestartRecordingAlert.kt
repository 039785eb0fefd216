package app.recordings.manage

import app.core.R
import rx.functions.Action0
import rx.functions.Action1

class RestartRecordingAlert(
        private val dialogFactory: RecordingActionsBase,
        private val context: BoolIntListener
) : Action1<Action0> {

    /**
     * Asks whether a stopped recording should be recorded again. Yes runs restartAction, no or
     * dismissing reports cancelled.
     */
    override fun call(restartAction: Action0) {
        val builder = dialogFactory.createDialogBuilder(context)
        builder.titleId = R.string.restart_recording_alert_title
        builder.messageId = R.string.restart_recording_alert_message
        builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
        builder.cancelable = true
        builder.buttonListener = dialogFactory.buildCancelListener(restartAction, context)
        builder.showWithoutActivity()
    }
}
