package app.recordings.manage

import app.core.R
import app.alert.SimpleAlert
import rx.functions.Action0
import rx.functions.Action1

object StopSeriesAlert : Action1<Action0> {

    /**
     * Asks before a series recording that is recording now is stopped. Only the yes button runs
     * stopAction.
     */
    override fun call(stopAction: Action0) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.titleId = R.string.stop_series_recording_alert_title
        builder.messageId = R.string.stop_series_recording_alert_message
        builder.setButtons(R.string.rec_alert_yes, -1, R.string.rec_alert_no)
        builder.cancelable = true
        builder.buttonListener = PositiveActionListener(stopAction)
        builder.showWithoutActivity()
    }
}
