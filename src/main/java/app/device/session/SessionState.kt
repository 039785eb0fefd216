package app.device.session

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.device.Device

/**
 * Holds values shared by the device-model functions.
 */
object SessionState {
    /**
     * Process-wide values that stay null until assigned, so readers must handle null.
     */
    var coreApi: CoreAPI? = null
    var authController: AuthController? = null
    var profileManager: ProfileManager? = null
    var loggedInProvider: (() -> Boolean)? = null
    var tokenProvider: (() -> String)? = null
    var sessionProvider: (() -> String)? = null
    var device: Device? = null
}
