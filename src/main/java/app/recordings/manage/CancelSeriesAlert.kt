/*
 * Shows a cancelable yes/no alert asking the user to confirm cancelling a series recording,
 * without needing an activity.
 */
package app.recordings.manage

import app.core.R
import app.alert.SimpleAlert
import rx.functions.Action0
import rx.functions.Action1

object CancelSeriesAlert : Action1<Action0> {

    override fun call(cancelAction: Action0) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.titleId = R.string.cancel_series_recording_alert_title
        builder.messageId = R.string.cancel_series_recording_alert_message
        builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
        builder.cancelable = true
        // PositiveActionListener calls cancelAction only for button id -1, so the no button and
        // dismissing the alert leave the series untouched.
        builder.buttonListener = PositiveActionListener(cancelAction)
        builder.showWithoutActivity()
    }
}
