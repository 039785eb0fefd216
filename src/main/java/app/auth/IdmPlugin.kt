package app.auth

import com.symerex.client.auth.data.AuthenticationInfo
import z.y_2

interface IdmPlugin {

    /**
     * When false, TokenRefresher ignores IDM token expiry when it schedules refreshes.
     */
    fun isExternalIdm() : Boolean

    fun fetchAuthInfo(owner: y_2, authInfo: AuthenticationInfo) : RefreshResult

    fun logout(owner: y_2, authInfo: AuthenticationInfo) : Unit

}
