/*
 * Moves the shared VendingManager onto the active profile's authenticated identity and then runs
 * the base vending refresh. In execute, a pending sync request becomes NEEDS_REFRESH before the
 * flag is cleared. The auth controller, profile id and store delegate are all set before
 * super.execute(), so the refresh runs against the new profile. The task waits for the refresh
 * only when anonymous use is not allowed.
 */
package app.startup.tasks

import android.content.Context
import app.content.dictionary.Dictionary
import app.offer.vending.PurchasedOffersManager
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.vending.VendingManager
import com.symerex.client.vending.VendingState

/**
 * Refreshes Authenticated Vending Data.
 */
class AuthenticatedVendingTask(private val anonymousAllowed: Boolean,
                               private val authentication: AuthController,
                               private val profileManager: ProfileManager,
                               vendingMan: VendingManager,
                               dictionary: Dictionary,
                               context: Context) : VendingUpdateTask2(vendingMan, dictionary, context) {

    /**
     * The base handling runs first, then the manager is reset, so it does not keep the partly
     * switched state after a failed refresh.
     */
    override fun handleVendingError(e: Throwable, context: Context) {
        super.handleVendingError(e, context)
        vendingMan.reset()
    }

    /**
     * For example, with anonymousAllowed false the base execute waits and reports refresh errors;
     * with true it completes at once.
     */
    override fun shouldWaitForRefresh(): Boolean {
        return !anonymousAllowed
    }

    public override fun execute() {
        // switch vending to the authenticated profile
        val activeProfileId = profileManager.activeProfileId
        VendingManager.logger.info("Switching to Authenticated")
        val state = vendingMan.state
        // A pending sync is kept as a refresh need, because the flag is cleared on the next line.
        if (state.isSyncRequested) {
            state.refreshState = VendingState.RefreshState.NEEDS_REFRESH
        }
        vendingMan.state.isSyncRequested = false
        vendingMan.authController = authentication
        vendingMan.profileId = activeProfileId
        // Each execute builds a new delegate bound to the profile id read above.
        vendingMan.store.delegate = PurchasedOffersManager(vendingMan, vendingMan.context, vendingMan.coreAPI,
                activeProfileId, authentication, vendingMan.debugMode, vendingMan.refreshAction)
        super.execute()
    }

    /**
     * Reports done only while no sync request is pending.
     */
    override fun isCompleted(): Boolean {
        return !vendingMan.state.isSyncRequested
    }
}
