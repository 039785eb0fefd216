/*
 * Success handler for the follow-up toggle in updatePin: hides progress, then reports the PIN as
 * set.
 */
package app.parental2

import rx.functions.Action0

/**
 * PIN set updated..
 */
class PinUpdatedAction(private val performer: ParentalControlsUseCasePerformer) : Action0 {
    override fun call() {
        performer.viewInterface.onHide()
        performer.viewInterface.onPinSetSuccess()

    }
}
