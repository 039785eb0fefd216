package app.base

import app.alert.BaseAlert
import app.data.rx.LoggingSubscriber
import com.symerex.client.connect.core.CoreActivityDelegate

/**
 * Forwards each received alert to the screen held by the [CoreActivityDelegate].
 */
class AlertSubscriber(private val mDelegate: CoreActivityDelegate) : LoggingSubscriber<BaseAlert>() {
    public override fun onNext(strings: BaseAlert?) {
        // Nullable cast: null is ignored, but a non-null value that is not a BaseAlert throws
        // ClassCastException.
        val alert = strings as BaseAlert?
        if (alert != null) {
            mDelegate.coreActivity.onAlert(alert)
        }
    }
}
