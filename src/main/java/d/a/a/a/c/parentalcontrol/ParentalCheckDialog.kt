package d.a.a.a.c.parentalcontrol

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import app.alert.AlertBuilder
import app.alert.SimpleAlert.SimpleAlertBuilder
import app.base.AppStrings
import app.content.AppUtils
import app.parental2.ParentalControlManager
import app.parental2.ParentalControlView
import app.parental2.ParentalControlsUseCasePerformer
import com.symerex.client.connect.mobile.widget.PinEntryView
import com.symerex.client.rest.MobiErrorException
import com.quadro.tv.platform.R
import rx.Subscription

/**
 * Mobile dialog that checks the account PIN before a parental-control action. Subclasses set their
 * layout (with the title, spinner, PIN field and close button of this base) and call [bindViews];
 * each PIN typed in full goes to [submitPin]. The dialog is the view of its own [presenter].
 */
abstract class ParentalCheckDialog(activity: Activity) : Dialog(activity), ParentalControlView {

    /**
     * The running PIN request, unsubscribed when the dialog stops.
     */
    var pinSubscription: Subscription? = null
    val presenter = ParentalControlsUseCasePerformer()
    lateinit var closeButton: View
    lateinit var spinner: ProgressBar
    lateinit var pinInput: PinEntryView
    private lateinit var title: TextView

    init {
        presenter.model = ParentalControlManager.create()
        presenter.viewInterface = this
    }

    fun titleView(): TextView = title

    /**
     * Receives the PIN once all its digits are typed.
     */
    abstract fun submitPin(pin: String)

    open fun dismissDialog() {
        dismiss()
    }

    open fun bindViews() {
        title = findViewById(R.id.parental_pin_title)
        spinner = findViewById(R.id.parental_pin_spinner)
        pinInput = findViewById(R.id.parental_pin_input)
        closeButton = findViewById(R.id.close_parental_control)
        spinner.visibility = View.GONE
        pinInput.setOnPinEnteredListener(object : PinEntryView.PinEntryListener {
            override fun onPinEntered(value: String) {
                submitPin(value)
            }

            override fun onPinStarted() {
                // A new attempt starts: the spinner of the previous one is no longer relevant.
                spinner.visibility = View.GONE
            }
        })
        setupCloseButton()
    }

    open fun setupCloseButton() {
        closeButton.setOnClickListener { cancel() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout carries its own title, so the window title bar is dropped before any
        // setContentView of the subclass.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        pinSubscription?.unsubscribe()
        pinSubscription = null
    }

    override fun onShow() {
        spinner.visibility = View.VISIBLE
    }

    override fun onHide() {
        spinner.visibility = View.GONE
        AppUtils.hideKeyboard(pinInput)
    }

    override fun showError(throwable: Throwable?) {
        val alertBuilder: AlertBuilder = SimpleAlertBuilder()
        alertBuilder.titleId = AppStrings.server_not_available_title
        val serverMessage = (throwable as? MobiErrorException)?.errorMessage
        if (serverMessage != null) {
            alertBuilder.message = serverMessage
        } else {
            alertBuilder.messageId = AppStrings.server_not_available_message
        }
        alertBuilder.cancelable = true
        showAlert(alertBuilder)
    }

    override fun showIncorrectPin() {
        val alertBuilder: AlertBuilder = SimpleAlertBuilder()
        alertBuilder.titleId = AppStrings.pin_incorrect_title
        alertBuilder.cancelable = true
        showAlert(alertBuilder)
    }

    override fun showPinValidationFailed() {
        showIncorrectPin()
    }

    override fun onToggleSuccess() {
        dismissDialog()
    }

    override fun onPinChangeSuccess() {
        dismissDialog()
    }

    override fun onPinSetSuccess() {
        dismissDialog()
    }

    /**
     * Clears the PIN field for the next attempt and shows the alert over the owner activity.
     */
    fun showAlert(alertBuilder: AlertBuilder) {
        pinInput.setText("")
        val activity = ownerActivity
        if (activity != null) {
            alertBuilder.show(activity)
        } else {
            alertBuilder.showWithoutActivity()
        }
    }
}
