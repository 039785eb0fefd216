/*
 * Runs the parental-control PIN flows as Rx streams over the model's validation, update and toggle
 * calls, delivers results on the Android main thread, and reports them through the view interface.
 * Each flow wraps its work in onShow and onHide, except the playback check, which only hides.
 * Every failure goes to handleError, which maps server error codes to view calls and error events.
 * The model and view must be assigned before any flow starts, and togglePin uses a shared flag so
 * only one toggle runs at a time. Outcomes are also posted to RemoteLogHub's event bus and, for
 * toggles, to Analytics.
 */
package app.parental2

import app.base.AppStrings
import app.analytics.RemoteLogHub
import app.content.dictionary.Dictionary
import app.di.AppComponent.RestClientComponent
import d.a.a.a.b.analytics.Analytics
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.browse.ParentalControlEvent
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.rest.MobiErrorException
import rx.Completable
import rx.SingleSubscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Performs the parental control use cases: changing, setting, validating and toggling the account PIN.
 */
class ParentalControlsUseCasePerformer {

    /**
     * Set when togglePin starts and cleared in both its success and error callbacks; while it is
     * true, further togglePin calls return null without touching the view.
     */
    private var pinToggleInProgress = false
    /**
     * Both lateinit properties must be set before any public method runs, or the first access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var model: ParentalControlManager
    lateinit var viewInterface: ParentalControlView

    fun changePin(pin: String): Subscription {
        viewInterface.onShow()


        // There is no subscribeOn here, unlike the other flows, so validation runs on whatever
        // scheduler the model's Single uses; only the result is moved to the main thread.
        return model.validatePin(pin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleSubscriber<Boolean?>() {
                    override fun onError(error: Throwable) {
                        RemoteLogHub.getInstance().log(TAG, "Error while performsChangePin " + error.localizedMessage)
                        viewInterface.onHide()
                        handleError(error)
                    }

                    override fun onSuccess(changePinStatus: Boolean?) {

                        viewInterface.onHide()
                        // A false or null result only hides the progress view: no error is shown
                        // and no event is posted.
                        if (changePinStatus == true) {
                            RemoteLogHub.getInstance().eventBus.eventSubject.onNext(PinEnteredEvent("change pin", true))
                            viewInterface.onPinChangeSuccess()
                        }

                    }
                })

    }

    fun updatePin(pin: String): Subscription {
        viewInterface.onShow()
        // defer holds off calling model.updatePin until subscription, so the request itself is
        // made on the io scheduler.
        return Completable.defer { model.updatePin(pin) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Action0 {

                            // If the account already has PIN protection, only the success message
                            // is needed. A missing profile or a disabled PIN instead toggles
                            // parental control with a second call, whose outcome PinUpdatedAction
                            // and UpdateParentalControlErrorAction report. Inside this SAM lambda,
                            // this refers to the performer, not the Action0.
                            if (model.profileManager.activeProfile != null && model.profileManager.activeProfile.account.pin_enabled) {
                                viewInterface.onHide()

                                viewInterface.onPinSetSuccess()
                            } else {

                                Completable.defer { model.toggleParentalControl() }
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(PinUpdatedAction(this),
                                                UpdateParentalControlErrorAction<Any>(this))
                            }
                            // Posted as soon as the update completes, in both branches, so it does
                            // not wait for the follow-up toggle to finish.
                            RemoteLogHub.getInstance().eventBus.eventSubject.onNext(PinEnteredEvent("set pin", true))
                        },
                        Action1 { error ->

                            RemoteLogHub.getInstance().logAtLevel(
                                    TAG,
                                    EventConstants.LogLevel.DEBUG,
                                    "Error while performsUpdatePin " + error.localizedMessage)

                            viewInterface.onHide()
                            handleError(error)
                        })

    }

    /**
     * Runs pinEntrySuccessCallback only when the model reports true; this flow never calls onShow
     * itself, only onHide.
     */
    fun validatePlaybackPin(pin: String, pinEntrySuccessCallback: Action0): Subscription {

        return model.validatePin(pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Boolean> {
                    override fun call(validated: Boolean) {
                        viewInterface.onHide()
                        if (validated) {
                            pinEntrySuccessCallback.call()
                        } else {
                            //give custom error in UI.
                            viewInterface.showPinValidationFailed()
                            // A wrong PIN here is a false result, not an exception, so handleError
                            // is bypassed. The authentication ErrorEvent is built directly, with
                            // its title from Dictionary.getInstance() rather than the REST client
                            // dictionary that handleError uses.
                            RemoteLogHub.getInstance().eventBus.eventSubject.onNext(ErrorEvent(
                                    "Authentication Error",
                                    Dictionary.getInstance().get(AppStrings.pin_incorrect_title),
                                    "Authentication Error"))

                        }

                    }
                }, Action1 { throwable ->
                    RemoteLogHub.getInstance().logAtLevel(
                            TAG,
                            EventConstants.LogLevel.DEBUG,
                            "Error while performsPlaybackPinEntry " + throwable.localizedMessage)

                    viewInterface.onHide()
                    // Only thrown failures reach this callback; a plain false result is handled
                    // above.
                    handleError(throwable)
                })

    }

    /**
     * Returns null when a toggle is already running, so callers must accept a missing
     * Subscription.
     */
    fun togglePin(pin: String, togglePinCallback: Action0): Subscription? {
        if (pinToggleInProgress)
            return null

        pinToggleInProgress = true
        viewInterface.onShow()

        // Validation and toggle are chained: true defers the toggle onto the io scheduler, while
        // false becomes an error, so both kinds of failure end in the single error callback below.
        return model.validatePin(pin)
                .flatMapCompletable { successful ->
                    if (successful) {
                        Completable.defer { model.toggleParentalControl() }
                                .subscribeOn(Schedulers.io())
                    } else {
                        // This plain Throwable is not a MobiErrorException, so handleError passes
                        // it to showError without posting an ErrorEvent.
                        Completable.error(Throwable("Unable to validate the pin."))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Action0 {
                    override fun call() {
                        // Cleared before any view or callback work, so togglePinCallback may
                        // itself start another toggle.
                        pinToggleInProgress = false


                        trackParentalControlToggle(true)
                        // Read after the toggle has completed, so the event and Analytics carry
                        // the model's state after the change.
                        val status = if (model.isParentalControlEnabled) "ON" else "OFF"
                        RemoteLogHub.getInstance().eventBus.eventSubject.onNext(ParentalControlEvent(status))
                        // With Analytics disabled, the toggle is only noted as a warning log.
                        // Otherwise an event is built, enriched with session and common info, and
                        // sent.
                        if (!Analytics.analyticsEnabled) {


                            RemoteLogHub.getInstance().logAtLevel("a", EventConstants.LogLevel.WARN, "Analytics not enabled")
                        } else {
                            val eventBuilder = Analytics.createEventBuilder("Parental Control", status)
                                    .setLabel("Toggle Parental Control")
                            Analytics.sessionInfo.apply(eventBuilder)
                            Analytics.commonInfo.apply(eventBuilder)
                            Analytics.tracker.send(eventBuilder.build())
                        }

                        // The view is told first, and togglePinCallback runs last, after all
                        // logging.
                        viewInterface.onHide()
                        viewInterface.onToggleSuccess()
                        togglePinCallback.call()
                    }
                }, Action1 { throwable ->
                    pinToggleInProgress = false
                    trackParentalControlToggle(false)
                    // A MobiErrorException carries server detail and code, which are logged; any
                    // other throwable, including the validation failure above, logs only its
                    // message.
                    if (throwable is MobiErrorException) {

                        RemoteLogHub.getInstance().logAtLevel(
                                TAG, EventConstants.LogLevel.ERROR,
                                "Error while performsTogglePin. " + "Error details: " +
                                        throwable.errorDetail + " Error code: " + throwable.errorCode)
                    } else {

                        RemoteLogHub.getInstance().logAtLevel(
                                TAG, EventConstants.LogLevel.ERROR,
                                "Error while performsTogglePin. " + throwable.localizedMessage)
                    }
                    viewInterface.onHide()

                    handleError(throwable)
                })
    }

    /**
     * Posts the outcome to both the event bus and Analytics, for success and failure alike.
     */
    private fun trackParentalControlToggle(result: Boolean) {
        RemoteLogHub.getInstance().eventBus.eventSubject.onNext(PinEnteredEvent("toggle parental control", result))
        Analytics.trackPinValidation("Toggle Parental Control", "manage setting", result)
    }

    /**
     * Public so updatePin's follow-up actions can reuse it. A MobiErrorException with code AM-110,
     * matched case-insensitively, is treated as a wrong PIN. Any other code, including null, is
     * shown as a generic error and posted as a System Error. Other throwables and null go straight
     * to showError with no event.
     */
    fun handleError(error: Throwable?) {
        if (error is MobiErrorException) {
            val errorCode = error.errorCode
            // The cast throws ClassCastException if AppManager.component is not a
            // RestClientComponent.
            val clientDictionary = (AppManager.component as RestClientComponent).clientDictionary
            if ("AM-110".equals(errorCode, ignoreCase = true)) {
                viewInterface.showIncorrectPin()

                RemoteLogHub.getInstance().eventBus.eventSubject.onNext(ErrorEvent(
                        errorCode,
                        clientDictionary.get(AppStrings.pin_incorrect_title),
                        "Authentication Error"))
            } else {
                viewInterface.showError(error)

                RemoteLogHub.getInstance().eventBus.eventSubject.onNext(ErrorEvent(
                        errorCode,
                        clientDictionary.get(AppStrings.server_not_available_title),
                        "System Error"))
            }
        } else {
            viewInterface.showError(error)
        }
    }

    companion object {
        /**
         * Log tag shared with UpdateParentalControlErrorAction.
         */
        const val TAG = "ParentalControlsUseCasePerformer"
    }
}
