package app.recordings.manage

import app.core.R
import app.core.ui.dialog.MessageDialog
import rx.functions.Action0
import rx.functions.Action1

object CancelSeriesAlert : Action1<Action0> {

    /**
     * The dialog is cancelable, but only the yes button runs cancelAction. Dismissing it or
     * choosing no does nothing.
     */
    override fun call(cancelAction: Action0) {
        val builder = MessageDialog.Builder()
        builder.title = R.string.cancel_series_recording_alert_title
        builder.message = R.string.cancel_series_recording_alert_message
        builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
        builder.isCancelable = true
        builder.dialogButtonListener = PositiveActionListener(cancelAction)
        builder.show()
    }
}
