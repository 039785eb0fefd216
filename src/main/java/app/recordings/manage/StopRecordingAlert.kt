package app.recordings.manage

import app.core.R
import rx.functions.Action0
import rx.functions.Action1

class StopRecordingAlert<T> (
        private val dialogFactory: RecordingDialogFactory,
        private val context: RecordingAlertContext
) : Action1<T> {

    /**
     * The argument must be an Action0, or the cast throws ClassCastException. Auto-dismiss is off,
     * so closing is left to the button listener.
     */
    override fun call(okAction: T) {
        val action = okAction as Action0
        val builder = dialogFactory.createAlertBuilder(context)
        builder.title = R.string.stop_recording_alert_title
        builder.message = R.string.stop_recording_alert_message
        builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
        builder.isCancelable = true
        builder.dialogButtonListener = dialogFactory.createButtonListener(action, context)
        builder.setAutoDismiss(false)
        builder.show()
    }
}
