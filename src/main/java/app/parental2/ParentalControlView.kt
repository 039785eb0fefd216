/*
 * Declares the callbacks through which the parental-control flows report progress, success and
 * errors.
 */
package app.parental2

interface ParentalControlView {

    fun onPinChangeSuccess()

    fun onPinSetSuccess()

    fun onShow()

    fun onHide()

    fun showError(throwable: Throwable?)

    fun onToggleSuccess()

    fun showIncorrectPin()


    fun showPinValidationFailed()
}
