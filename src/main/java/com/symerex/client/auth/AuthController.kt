package com.symerex.client.auth

import app.auth.AuthConfiguration
import app.auth.LogProvider
import app.auth.RefreshResult
import app.auth.refresh.TokenRefreshListener
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.internal.AccessTokenRefresher
import com.symerex.client.util.runOnSingleThread
import app.content.util.ContentUtils
import java.io.InterruptedIOException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Controller class that maintains access to user authorization.
 */
class AuthController(val configuration: AuthConfiguration) {

    /**
     * Copy-on-write set: listeners may be added or removed while a notification loop runs, and
     * adding the same listener twice keeps one entry.
     */
    val listeners = CopyOnWriteArraySet<TokenRefreshListener>()

    companion object {
        // Replaceable; getLog() is called for each message, so a swapped provider takes effect on
        // the next log line.
        var logger: LogProvider = object: LogProvider {
            override fun getLog(): LogProvider.Logger = LogcatLogger()
        }

        private const val TAG = "Auth"

        /** Lock for refresh operations to synchronize on */
        val refreshLock = ReentrantLock()

        /** Check access token validity, and refresh if needed. */
        fun refreshAccessTokenIfNeeded(authController: AuthController): RefreshResult {
            // The lock is reentrant: refreshAndSaveAccessToken locks it again, and
            // refreshAccessToken and switchProfiles already hold it when calling this.
            refreshLock.withLock {
                return if (!authController.isAccessTokenValid) {
                    authController.refreshAndSaveAccessToken()
                } else {
                    // No request is made while the token is valid. If the info was cleared after
                    // the validity check, an empty result is returned.
                    authController.getAuthInfo()?.let { authInfo ->
                        logger.getLog().i(TAG, "access token still valid")
                        // Return refresh result
                        RefreshResult.fromAuthInfo(
                                authInfo,
                                authController.configuration.authTokenStore.timestampSecs)
                    } ?: RefreshResult.empty()
                }
            }
        }
    }

    /**
     * Notifies listeners with the given result.
     */
    fun notifyListeners(refreshResult: RefreshResult) {
        // Both conditions are required, so a result with isRefreshNeeded false goes to
        // onTokenRefreshFailed even when its auth info is valid.
        val refreshWithSuccess = refreshResult.authInfo?.isValid() == true &&
                refreshResult.isRefreshNeeded
        if (refreshWithSuccess) {
            logger.getLog().i(TAG, "notifying ${listeners.size} listeners of token refresh")
            listeners.forEach { listener -> listener.onTokenRefreshed(refreshResult) }
        } else {
            logger.getLog().i(TAG, "notifying listeners token refresh failed")
            listeners.forEach { listener -> listener.onTokenRefreshFailed(refreshResult) }
        }
    }

    fun checkTokenExpired(authInfo: AuthenticationInfo): Boolean {
        val accessTokenExpired =
                ContentUtils.isAccessTokenExpired(authInfo, configuration.authTokenStore.timestampSecs)
        logger.getLog().v(TAG, "has expired access token: $accessTokenExpired")
        return accessTokenExpired
    }

    /**
     * Return the bearer token (authentication header) to use.
     * @return Bearer token for API communication
     */
    @get:Synchronized
    val bearerToken: String?
        get() {
            val accessToken = storedAccessToken
            val bearerToken = "Bearer $accessToken"
            // The "Bearer null" string built above is discarded; a null or empty token yields
            // null.
            return if (accessToken != null && accessToken.isNotEmpty()) bearerToken else null
        }

    /**
     * The user's id with the partner: the billing id stored from the active profile, or null.
     */
    val partnerId: String?
        get() = configuration.authTokenStore.billingId

    /**
     * The value for an Authorization header; the same as [bearerToken].
     */
    fun getAuthToken(): String? = bearerToken

    /**
     * True while no user is logged in (anonymous mode).
     */
    fun isAnonymousSession(): Boolean = !isLoggedIn()

    /**
     * Get the access token that should be used for API communication.
     *
     * This may not immediately refresh the access token, so this may not
     * necessarily be the latest. Use [refreshAccessTokenIfNeeded] as an alternative.
     * @return Access token to use for API communication
     */
    @get:Synchronized
    val accessToken: String?
        get() = configuration.authTokenStore.accessToken

    /**
     * Returns whether the application is logged in.
     * @return `true` if user is logged in, `false` otherwise
     */
    @Synchronized
    fun isLoggedIn(): Boolean {
        return configuration.authTokenStore.isAuthenticated()
    }

    /**
     * Returns whether the access token has expired according to the stored value.
     *
     * Note that this returns false if there is no stored authentication info.
     * @return `true` if the stored access token has expired, `false` otherwise
     */
    @get:Synchronized
    val isAccessTokenExpired: Boolean
        get() = configuration.authTokenStore.authInfo?.let(this::checkTokenExpired) ?: false

    /**
     * Returns whether the access token exists and is still valid according to the stored value.
     *
     * @return `true` if access token exists and is still valid, `false` otherwise
     */
    @get:Synchronized
    val isAccessTokenValid: Boolean
        get() = configuration.authTokenStore.authInfo?.let { !checkTokenExpired(it) } ?: false

    /**
     * Return the string representation of the locally stored access token.
     *
     * This may not necessarily be the latest access token, and may return null if it is
     * currently not stored.
     * @return String representation of the stored access token, or `null` if it doesn't exist
     */
    @get:Synchronized
    val accessTokenString: String?
        get() = configuration.authTokenStore.authInfo?.token?.accessToken?.takeIf(String::isNotEmpty)

    /**
     * Return the current stored authentication info.
     * @return The current authentication info, or `null` if it does not exist
     */
    @Synchronized
    fun getAuthInfo(): AuthenticationInfo? = configuration.authTokenStore.authInfo

    /**
     * Refresh the current IDM access token if the IP address has changed for this access token.
     *
     * If there is no current profile ID or external IP, a failed result is returned.
     * @return The refresh operation result.
     */
    @Throws(InterruptedException::class)
    fun refreshAccessTokenForCurrentIpAddress(): RefreshResult {
        val refreshResult = runOnSingleThread {
            refreshLock.withLock {
                val profileId = configuration.profileInfoFetcher.getCurrentProfileId()
                val externalIp = configuration.profileInfoFetcher.getCurrentExternalIp()
                val authInfo = getAuthInfo()

                // Expiry is checked first, so an expired token is refreshed even when the profile
                // ID or external IP is unknown.
                val refreshResult = if (isAccessTokenExpired) {
                    // Token is expired, so just refresh it
                    val tokenRefresher = createTokenRefresher(authInfo)
                    tokenRefresher.refreshAccessToken(accessToken, configuration.enableSingleAuthPath)
                } else if (authInfo == null) {
                    // No authentication info, so there is nothing to refresh
                    RefreshResult.empty()
                } else if (profileId == null) {
                    // Cannot verify IP because profile ID is unknown
                    RefreshResult.of(Exception("No profile id"))
                } else if (externalIp == null) {
                    // Cannot verify IP without IP value
                    RefreshResult.of(Exception("No external IP"))
                } else {
                    val tokenRefresher = createTokenRefresher(authInfo)
                    tokenRefresher.verifyIpAndRefresh(
                            configuration.authTokenStore, profileId, externalIp)
                }

                logger.getLog().i(TAG,
                        "refreshAccessTokenForCurrentIpAddress: refresh result: ${refreshResult.isRefreshNeeded}")
                // Short-circuits: a result that needs no refresh is never saved and is logged as a
                // failure.
                if (refreshResult.isRefreshNeeded && saveRefreshResult(refreshResult)) {
                    logger.getLog().i(TAG,
                            "refreshAccessTokenForCurrentIpAddress: successfully refreshed and saved")
                } else {
                    logger.getLog().e(TAG,
                            "refreshAccessTokenForCurrentIpAddress: could not successfully refresh or save access token: $refreshResult")
                }

                refreshResult
            }
        }
        // isInterrupted does not clear the flag. An interrupted caller gets InterruptedException
        // and listeners are not notified.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        } else {
            logger.getLog().d(TAG, "refreshAccessTokenForCurrentIpAddress: notifying listeners")
            notifyListeners(refreshResult)
            return refreshResult
        }
    }

    /**
     * A new refresher is built on every call, reading the profile ID, admin flag and services from
     * the configuration at that moment.
     */
    fun createTokenRefresher(authInfo: AuthenticationInfo?): AccessTokenRefresher {
        return AccessTokenRefresher(
                configuration.context,
                configuration.authRestConnectorGetter(),
                configuration.idmPlugin,
                configuration.profileInfoFetcher.getCurrentProfileId(),
                configuration.profileInfoFetcher.isAdminProfile(),
                configuration.authApiGetter(),
                configuration.coreApiGetter(),
                authInfo,
                configuration.authTokenStore.timestampSecs)
    }

    /**
     * Refresh the saved access token.
     *
     * A refresh request is made, and the refresh result is saved when possible.
     * @return The refresh operation result
     */
    fun refreshAndSaveAccessToken(): RefreshResult {
        // Reentered from refreshAccessTokenIfNeeded, which already holds this lock.
        refreshLock.withLock {
            val authInfo = getAuthInfo()
            logger.getLog().i(TAG, "refreshing access token")
            val tokenRefresher = createTokenRefresher(authInfo)
            val refreshResult = tokenRefresher.refreshAccessToken(accessToken, configuration.enableSingleAuthPath)
            // saveRefreshResult decides itself whether anything is persisted, and may throw
            // InterruptedException after the save attempt.
            if (saveRefreshResult(refreshResult)) {
                logger.getLog().i(TAG, "refreshAccessToken: successfully refreshed and saved access token")
            } else {
                logger.getLog().e(TAG, "refreshAccessToken: could not successfully refresh or save access token: $refreshResult")
            }
            return refreshResult
        }
    }

    /**
     * Retrieve the current stored access token.
     * @return String version of the current stored access token, or `null` if it doesn't exist
     */
    @get:Synchronized
    val storedAccessToken: String?
        get() = configuration.authTokenStore.accessToken

    /**
     * Save the contents of an authentication info object to be used internally.
     *
     * Registered listeners are notified if it was saved.
     * @param authInfo The authentication info object
     * @param timestampSecs Timestamp to save with the authentication info
     * @return `true` if successfully saved, `false` otherwise
     */
    @Synchronized
    fun saveAuthInfo(authInfo: AuthenticationInfo, timestampSecs: Long): Boolean {
        val result = RefreshResult.fromAuthInfo(authInfo, timestampSecs)
        val saved = saveRefreshResult(result)
        if (saved) {
            // Listeners hear only about info that was actually saved.
            notifyListeners(result)
        }
        return saved
    }

    /**
     * Update the stored billing id.
     */
    @Synchronized
    fun updateBillingId(billingId: String): Boolean {
        return configuration.authTokenStore.updateBillingId(billingId)
    }

    /**
     * Save a refresh result.
     *
     * @return True if the refresh result was successfully saved, false otherwise.
     */
    fun saveRefreshResult(refreshResult: RefreshResult): Boolean {
        // Thread.interrupted() clears the flag for the save below. The flag is set again before
        // any InterruptedException is thrown at the end.
        val wasInterrupted = Thread.interrupted()

        // Save refresh results
        var saved = false
        // Auth info whose credential info is valid is saved even when the result needs no refresh.
        val refreshNeeded = refreshResult.isRefreshNeeded ||
                refreshResult.authInfo?.idmCredentialInfo?.isValid() == true

        if (refreshResult.authInfo != null && refreshNeeded) {
            val refreshTimestampSecs = refreshResult.timestampSecs
            // Without a timestamp nothing is saved, even if the auth info is present.
            if (refreshTimestampSecs != null) {
                saved = configuration.authTokenStore.saveAuthInfo(refreshResult.authInfo, refreshTimestampSecs)

                if (saved) {
                    logger.getLog().i(TAG, "saved auth info result successfully")
                } else {
                    logger.getLog().e(TAG, "could not save refresh result: error persisting auth info")
                }
            } else {
                logger.getLog().e(TAG, "could not save refresh result: no token or expired token")
            }
        } else {
            logger.getLog().e(TAG, "could not save refresh result: no token or expired token")
        }

        // Interrupts are rethrown only after the save attempt, so info already persisted stays.
        // The caller then gets no return value.
        when (val error = refreshResult.error) {
            is InterruptedException -> {
                logger.getLog().d(TAG, "re-throwing InterruptedException")
                Thread.currentThread().interrupt()
                throw error
            }
            is InterruptedIOException -> {
                logger.getLog().d(TAG, "re-throwing InterruptedIOException")
                // The interrupt flag is set and the I/O interrupt becomes InterruptedException, so
                // callers handle a single interrupt type.
                Thread.currentThread().interrupt()
                throw InterruptedException(error.message)
            }
            else -> {
                if (wasInterrupted) {
                    logger.getLog().d(TAG, "thread interrupted, throwing InterruptedException")
                    Thread.currentThread().interrupt()
                    throw InterruptedException()
                }
            }
        }

        return saved
    }

    /**
     * Refresh the access token if it is not valid.
     *
     * @param forced Whether to force refresh access token if it's still valid
     * @return The refresh operation result
     */
    fun refreshAccessToken(forced: Boolean = false): RefreshResult {
        val refreshResult = runOnSingleThread {
            // tryLock does not wait. If another refresh holds the lock, the else branch blocks
            // until it finishes and reports the stored info instead of refreshing again.
            if (refreshLock.tryLock()) {
                try {
                    if (forced) {
                        logger.getLog().i(TAG, "refreshAccessToken: forcing refresh of access token")
                        refreshAndSaveAccessToken()
                    } else {
                        refreshAccessTokenIfNeeded(this)
                    }
                } finally {
                    // Released in finally so that an exception, including InterruptedException
                    // from saving, cannot leave the lock held.
                    refreshLock.unlock()
                }
            } else {
                refreshLock.withLock {
                    // Runs after the other refresh has released the lock, so it reads whatever
                    // that refresh saved.
                    getAuthInfo()?.let { authInfo ->
                        RefreshResult.fromAuthInfo(authInfo, configuration.authTokenStore.timestampSecs)
                    } ?: RefreshResult.empty()
                }
            }
        }
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        } else {
            logger.getLog().i(TAG, "refresh result: ${refreshResult.isRefreshNeeded}, notifying " +
                    "listeners")
            notifyListeners(refreshResult)
            return refreshResult
        }
    }

    /**
     * Add a listener to be called back for token refresh operations.
     * @param listener The token refresh operation callbacks
     */
    fun addTokenStatusListener(listener: TokenRefreshListener) {
        logger.getLog().v(TAG, "adding token status listener $listener")
        listeners.add(listener)
    }

    /**
     * Remove a token refresh status callback.
     * @param listener The token refresh operation callbacks
     */
    fun removeTokenStatusListener(listener: TokenRefreshListener) {
        logger.getLog().v(TAG, "removing token status listener $listener")
        listeners.remove(listener)
    }

    /**
     * Logs out and clears all stored authentication.
     */
    @Synchronized
    fun clearAuthentication() {
        val config = configuration
        logger.getLog().i(TAG, "clearAuthentication() START")
        // Logout receives the current auth info before the store is cleared. If logout throws, the
        // store is left intact.
        config.idmPlugin.logout(config.authRestConnectorGetter().getHttpClient(config.context),
                getAuthInfo())
        config.authTokenStore.clear()
        logger.getLog().i(TAG, "clearAuthentication() END")
    }

    /**
     * Handle an operation to switch from one profile to another.
     *
     * The access token of the current user will be refreshed if needed before performing
     * the actual switching.
     * @param fromProfileId Profile ID of the previous profile
     * @param toProfileId Profile ID of the new profile to switch to
     * @return Profile switch result
     */
    fun switchProfiles(fromProfileId: String, toProfileId: String): RefreshResult {
        val refreshResult = runOnSingleThread {
            refreshLock.withLock {
                logger.getLog().i(TAG, "switchProfiles() START")
                try {
                    // Its result is neither returned nor sent to listeners; only the switch result
                    // is.
                    refreshAccessTokenIfNeeded(this)

                    // The access token is synchronized and should be up-to-date after the
                    // call to refreshAccessTokenIfNeeded above
                    val authInfo = getAuthInfo()
                    if (authInfo != null) {
                        val tokenRefresher = createTokenRefresher(authInfo)

                        // Attempt a profile switch
                        val switchResult = tokenRefresher.switchProfile(fromProfileId, toProfileId)

                        // The save outcome is ignored; the switch result is returned whether or
                        // not it was persisted.
                        if (switchResult.isRefreshNeeded) {
                            saveRefreshResult(switchResult)
                            logger.getLog().i(TAG, "switch profile result: $switchResult")
                        }

                        switchResult
                    } else {
                        RefreshResult.empty()
                    }
                } finally {
                    // Logged even when the refresh or switch throws.
                    logger.getLog().i(TAG, "switchProfiles() END")
                }
            }
        }
        // As in the other refresh paths: an interrupted caller gets InterruptedException and no
        // listener callback.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        } else {
            logger.getLog().v(TAG, "switchProfiles: notifying listeners")
            notifyListeners(refreshResult)
            return refreshResult
        }
    }
}
