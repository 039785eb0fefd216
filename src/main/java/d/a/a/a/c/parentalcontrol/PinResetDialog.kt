package d.a.a.a.c.parentalcontrol

import android.app.Activity
import android.os.Bundle
import app.alert.AlertBuilder
import app.alert.SimpleAlert.SimpleAlertBuilder
import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.quadro.tv.platform.R
import app.analytics.RemoteLogHub

/**
 * Mobile change-PIN dialog in three steps: the current PIN is checked with the server, then the new
 * PIN is typed twice. Matching entries are stored; a mismatch shows an alert and asks for the new
 * PIN again.
 */
class PinResetDialog(activity: Activity) : ParentalCheckDialog(activity) {

    private var step = STEP_CURRENT
    private var newPin: String? = null

    override fun submitPin(pin: String) {
        when (step) {
            STEP_CURRENT -> pinSubscription = presenter.changePin(pin)
            STEP_NEW -> {
                newPin = pin
                showStep(STEP_CONFIRM)
            }
            else -> if (pin == newPin) {
                pinSubscription = presenter.updatePin(pin)
            } else {
                val alertBuilder: AlertBuilder = SimpleAlertBuilder()
                alertBuilder.titleId = R.string.pin_mismatch_title
                alertBuilder.messageId = R.string.pin_mismatch_alert_message
                alertBuilder.cancelable = true
                showAlert(alertBuilder)
                showStep(STEP_NEW)
            }
        }
    }

    /**
     * The current PIN was accepted: the new PIN is asked for next.
     */
    override fun onPinChangeSuccess() {
        showStep(STEP_NEW)
    }

    /**
     * The new PIN was stored: the dialog closes and an alert confirms the change.
     */
    override fun onPinSetSuccess() {
        val alertBuilder: AlertBuilder = SimpleAlertBuilder()
        alertBuilder.titleId = R.string.pin_updated_title
        alertBuilder.messageId = R.string.pin_updated_alert_message
        alertBuilder.cancelable = true
        showAlert(alertBuilder)
        dismissDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_reset_dialog)
        bindViews()
        RemoteLogHub.getInstance().eventBus.viewedScreens.onNext(ViewedScreenEvent("Change PIN"))
        showStep(STEP_CURRENT)
    }

    private fun showStep(newStep: Int) {
        step = newStep
        if (newStep == STEP_NEW) {
            newPin = null
        }
        pinInput.setText("")
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
        val titleRes = when (newStep) {
            STEP_CURRENT -> R.string.pin_reset_current_title
            STEP_NEW -> R.string.pin_reset_new_title
            else -> R.string.pin_reset_confirm_title
        }
        titleView().text = dictionary.translate(titleRes)
        titleView().contentDescription = "${titleView().text} ${dictionary.translate(R.string.accessibility_heading)}"
    }

    companion object {
        private const val STEP_CURRENT = 0
        private const val STEP_NEW = 1
        private const val STEP_CONFIRM = 2
    }
}
