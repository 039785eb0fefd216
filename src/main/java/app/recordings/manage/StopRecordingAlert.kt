/*
 * Shows a cancelable yes/no alert confirming that a recording should stop, with the dialog builder
 * and button listener supplied by the given factory for the given context.
 */
package app.recordings.manage

import app.core.R
import rx.functions.Action0
import rx.functions.Action1

class StopRecordingAlert<T> (
        private val dialogFactory: RecordingActionsBase,
        private val context: BoolIntListener
) : Action1<T> {

    override fun call(okAction: T) {
        // The emitted value must be an Action0; any other type fails here with ClassCastException.
        val action = okAction as Action0
        val builder = dialogFactory.createDialogBuilder(context)
        builder.titleId = R.string.stop_recording_alert_title
        builder.messageId = R.string.stop_recording_alert_message
        builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
        builder.cancelable = true
        // The factory builds the listener from the action and context, so what each button does is
        // decided there.
        builder.buttonListener = dialogFactory.buildCancelListener(action, context)
        builder.closeOnButton = false
        builder.showWithoutActivity()
    }
}
