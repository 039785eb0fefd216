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
     * Process-wide values set once by InitDeviceManager at start-up; device stays null until a registration succeeds.
     */
    lateinit var coreAPI: CoreAPI
    lateinit var authController: AuthController
    lateinit var profileManager: ProfileManager
    lateinit var isDisabled: () -> Boolean
    lateinit var deviceId: () -> String
    lateinit var deviceType: () -> String
    var device: Device? = null
}
