/*
 * Specializes the PIN-check dialog for switching parental control on or off. The entered PIN goes
 * to the presenter's togglePin together with the caller's callback. The title and description text
 * are chosen from whether parental control is enabled when the dialog is created. The same
 * callback is also called when the user leaves through the close button or back, so the caller
 * hears back on those exits as well. onCreate must set the layout before bindViews runs, because
 * bindViews looks up the description view in that layout.
 */
package d.a.a.a.c.parentalcontrol

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.quadro.tv.platform.R
import rx.functions.Action0
import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.playback.options.DialogHelper

/**
 * The dialog that verifies the active user's PIN before toggling the parental control state.
 *
 * @param activity the current Activity
 * @param togglePinCallback passed to the PIN check, and called when the dialog is closed or cancelled
 */
class ParentalToggleDialog(activity: Activity, private val togglePinCallback: Action0) : ParentalCheckDialog(activity) {
    private lateinit var txtParentalCheckDesc: TextView

    override fun submitPin(pin: String) {
        // The returned subscription is stored in the inherited pinSubscription field, replacing
        // any earlier value.
        pinSubscription = presenter.togglePin(pin, togglePinCallback)
    }

    /**
     * Dismisses the dialog currently held by [DialogHelper].
     */
    override fun dismissDialog() {
        DialogHelper.instance.dismissDialog()
    }

    override fun bindViews() {
        super.bindViews()
        // Needs the pin_toggle_dialog layout to be set already, so onCreate calls this after
        // setContentView.
        txtParentalCheckDesc = findViewById(R.id.parental_check_desc) as TextView
    }

    override fun setupCloseButton() {
        closeButton.setOnClickListener {
            cancel()
            // Runs after cancel(), so the dialog is already cancelled when the caller's callback
            // runs.
            togglePinCallback.call()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        togglePinCallback.call()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pin_toggle_dialog)
        bindViews()
        RemoteLogHub.getInstance().eventBus.viewedScreens.onNext(ViewedScreenEvent("Toggle Parental Control"))

        val parentalControlManager = presenter.model
        // The state is read only once here, so the text does not change if parental control is
        // toggled while the dialog stays open.
        val enabled = parentalControlManager.isParentalControlEnabled()
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
        // Example: when parental control is enabled, the title and description offer to disable
        // it; when it is not, they offer to enable it.
        titleView().setText(dictionary.translate(if (enabled) R.string.disable_parental_controls_title else R.string.enable_parental_controls_title))
        txtParentalCheckDesc.setText(dictionary.translate(if (enabled) R.string.disable_parental_controls_description else R.string.enable_parental_controls_description))
        // Screen readers hear the title followed by the translated heading word.
        titleView().contentDescription = "${titleView().text as String} ${dictionary.translate(R.string.accessibility_heading)}"
        txtParentalCheckDesc.contentDescription = txtParentalCheckDesc.text
    }
}
