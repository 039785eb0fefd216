/*
 * Ties the alert controller to app visibility: on foreground it resets the controller, hooks up
 * its login listener and profile-selection subscription, and may start polling; on background it
 * stops polling and releases the controller.
 */
package app.eas

import app.di.AppComponent
import app.session.LifecycleListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.eas.MobileEASController

/**
 * Handle restarting/stopping polling as the app enters the foreground/background.
 */
class EasLifecycleListener(
        private val controller: MobileEASController) : LifecycleListener {

    override fun onForeground(buffer: Boolean, fromExit: Boolean) {
        controller.release()
        (AppManager.component as AppComponent.RestClientComponent)
                .loginController
                .registerListener(controller.loginListener)
        controller.subscription = controller.profileManager
                .profileSelectionStatusObservable
                .subscribe(controller.profileSelectedCallback)

        // Polling begins here only when no profile must be chosen, and the profile-selection
        // subscription is already in place by then.
        if (!controller.profileManager.isProfileSelectionNeeded) {
            controller.startPolling()
        }
    }

    override fun onBackground(buffer: Boolean) {
        controller.stopPolling()
        controller.release()
    }
}
