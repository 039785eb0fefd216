package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import app.auth.RefreshResult
import okhttp3.OkHttpClient

/**
 * to be overridden by specific plugin implementations
 */
abstract class MobiAuthPlugin {

    /**
     * retrieve the instance of the IDM auth service
     *
     * only initialize this once, and then always reuse thereafter
     */
    fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI {
        // The unlocked read skips the lock once the service exists. The second read inside the
        // lock stops two threads from both building it.
        return idmAuthApiInstance ?: synchronized(singletonAccessLock) {
            (idmAuthApiInstance ?: AppManager.getModels().secureRestConnector
                    .getRetrofit(client)
                    .create(IdmAuthAPI::class.java)
                    .also { idmAuthApiInstance = it })
        }
    }

    /**
     * perform normal authentication
     */
    abstract fun login(httpClient: OkHttpClient, username: String, password: String): AuthenticationInfo?

    /**
     * perform authentication for other important information
     */
    abstract fun fetchAuthInfo(httpClient: OkHttpClient, parentInfo: AuthenticationInfo?): RefreshResult

    /**
     * any logout tasks that may need to be performed when logging out a user
     */
    abstract fun logout(httpClient: OkHttpClient, authenticationInfo: AuthenticationInfo?)

    companion object {
        // Shared by every plugin subclass. The service is built with the first client passed in,
        // and later clients are ignored until reset.
        private var idmAuthApiInstance: IdmAuthAPI? = null
        private val singletonAccessLock = Any()

        /**
         * resets the singleton so that the service is created again on next use
         */
        @JvmStatic
        fun resetAuthApiInstance() {
            idmAuthApiInstance = null
        }
    }
}
