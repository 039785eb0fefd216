/*
 * Drives the login state machine and its transitions LoggedOut → LoggingIn → LoggedIn → LoggingOut
 * → LoggedOut. Refresh-and-login, interactive login and logout each run as a task on one
 * WorkerQueue, which is shared by every instance. A call made while the same task is pending joins
 * it and receives that run's result, posted to callbackHandler. A token-status listener and an
 * app-lifecycle listener start and stop the TokenRefresher and force a logout on some refresh
 * errors. Listeners hear only the settled LoggedIn and LoggedOut states, and nothing during a
 * profile switch until the switch ends.
 */
package com.symerex.client.connect.core.login

import android.os.Handler
import android.os.Looper
import app.alert.ErrorAlert
import app.analytics.RemoteLogHub
import app.auth.RefreshResult
import app.auth.TokenRefresher
import app.auth.refresh.TokenRefreshListener
import app.content.AppUtils
import app.session.LifecycleListener
import app.subscribe.TimeUtil
import app.content.util.ContentUtils.logApiError
import com.symerex.client.auth.AccountSuspendedException
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.util.adaptSuspendFuncToSingle
import com.symerex.client.util.blockingGet
import com.symerex.client.workerqueue.WorkerQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.withContext
import rx.Completable
import rx.Single
import kotlinx.coroutines.Dispatchers

private const val TAG = "Login"

class LoginController(
        val authController: AuthController,
        private val callbackHandler: Handler = Handler(Looper.getMainLooper()),
        private val userCredentialsPrompter: () -> AuthenticationInfo?,
        private val loginSequenceGetter: (String?) -> Completable,
        private val logoutSequenceGetter: () -> Completable,
        private val postAuthLoginSequenceHandlerGetter: (String?) -> PostAuthLoginSequenceHandler = {
            PostAuthLoginSequenceHandler(authController.configuration.context, authController, loginSequenceGetter(it))
        }
) {

    // True only while the suspend switchActiveProfile is running; while it is set, status changes
    // do not notify listeners.
    private var _switchingProfiles = false
    // Set by invalidate; after that, every token and lifecycle callback below returns without
    // acting.
    private var invalidated: Boolean = false

    private val refreshTimer: TokenRefresher = TokenRefresher(authController)

    // Each callback locks the controller itself, which is the same monitor used by the
    // @Synchronized methods, so callbacks never run in the middle of one of those methods.
    private val tokenStatusListener = object : TokenRefreshListener {
        override fun onTokenRefreshFailed(refreshResult: RefreshResult) {
            synchronized(this@LoginController) {
                if (invalidated) {
                    return
                }

                //if the user account is suspended - show an error message to user that they have be suspended and perform logout locally
                if (refreshResult.error is AccountSuspendedException) {
                    // A suspended account shows a dialog, and logout happens only when the user
                    // dismisses it while still LoggedIn. Control then falls through to the checks
                    // below, which match other exception types.
                    val accountSuspendedException = refreshResult.error as AccountSuspendedException
                    AppUtils.showErrorDialog(
                            MobiAuthErrorAlertGenerator(
                                    httpCode = accountSuspendedException.httpErrorCode,
                                    idmErrorCode = accountSuspendedException.errorCode),
                                object : ErrorAlert.ErrorDismissListener {
                                    override fun onUserDismissedError(errorType: ErrorType) {
                                        if (loginStatus == LoginStatus.LoggedIn) {
                                            RemoteLogHub.getInstance().log("Login", LogLevel.ERROR, "User account suspended - logging user out")
                                            logUserOut()
                                        }
                                    }
                                }
                        )
                }

                // Both forced logouts require LoggedIn, so refresh failures during LoggingIn or
                // LoggingOut are ignored here.
                if (loginStatus == LoginStatus.LoggedIn && refreshResult.error is RefreshTokensExpiredException) {
                    RemoteLogHub.getInstance().log("Login", LogLevel.ERROR, "IDAM tokens expired - logging user out")
                    logUserOut()
                } else if (loginStatus == LoginStatus.LoggedIn && refreshResult.error is AuthModeChangedException) {
                    RemoteLogHub.getInstance().log("Login", LogLevel.ERROR, "Authentication mode (singlepass/twopass) changed - logging user out")
                    logUserOut()
                }
            }
        }

        override fun onTokenRefreshed(refreshResult: RefreshResult) {
            synchronized(this@LoginController) {
                if (invalidated) {
                    return
                }

                // restart timer when token is refreshed
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "token refreshed, starting refresh timer")
                // Each successful refresh schedules the next one.
                refreshTimer.restartRefreshTimer()
            }
        }
    }

    private val appLifecycleListener = object : LifecycleListener {
        override fun onBackground(fromTransition: Boolean) {
            synchronized(this@LoginController) {
                if (invalidated) {
                    return
                }

                // The refresh timer is stopped while in the background and restarted on foreground
                // only when logged in.
                refreshTimer.stopRefreshTimer()
            }
        }

        override fun onForeground(initialStart: Boolean, fromTransition: Boolean) {
            synchronized(this@LoginController) {
                if (invalidated) {
                    return
                }
                if (loginStatus == LoginStatus.LoggedIn) {
                    refreshTimer.restartRefreshTimer()
                }
            }
        }
    }

    // Property initialisers and init blocks run in declaration order, so refreshTimer and both
    // listeners above already exist when they are registered here.
    init {
        RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "Login Controller instance $this registering token status listener")
        authController.addTokenStatusListener(tokenStatusListener)
        AppManager.getAppLifecycle().addListener(appLifecycleListener)
    }

    // CopyOnWriteArrayList lets the posted notification loop iterate over a snapshot while
    // register or unregister runs on another thread.
    val listeners: CopyOnWriteArrayList<LoginListener> = CopyOnWriteArrayList()

    // Because the queue lives in the companion object, tasks from every LoginController instance
    // run one after another on this single thread.
    companion object {
        // _All_ login/logout must happen on this thread
        private val queue = WorkerQueue("Login thread")
    }

    // addCallback returns true when a refresh-and-login run is already pending, and this call
    // joins it. A joining caller gets that run's result even if its own allowPrompt differs, for
    // example a no-prompt call joining a prompting run.
    private fun doLogin(allowPrompt: Boolean, onResult: (LoginStatus) -> Unit) {
        val refreshAndLoginCompletion: (LoginStatus) -> Unit = { refreshAndLoginResult ->
            callbackHandler.post { onResult(refreshAndLoginResult) }
        }

        if (!refreshAndLoginTask.addCallback(refreshAndLoginCompletion)) {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "submitting refreshAndLoginTask (prompt==$allowPrompt)")
            refreshAndLoginTask.submitToQueue(allowPrompt, refreshAndLoginCompletion)
        } else {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "refreshAndLoginTask (prompt==$allowPrompt) joined")
        }
    }


    // Uses the same join-or-submit pattern on its own task. Unlike doLogin, it prompts for
    // credentials whatever the current status is.
    @Synchronized
    @JvmOverloads
    fun forceInteractiveLogin(onResult: (LoginStatus) -> Unit = {}) {
        val interactiveLoginCompletion: (LoginStatus) -> Unit = { interactiveLoginResult ->
            callbackHandler.post { onResult(interactiveLoginResult) }
        }

        if (!interactiveLoginTask.addCallback(interactiveLoginCompletion)) {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "submitting interactiveLoginTask")
            interactiveLoginTask.submitToQueue(interactiveLoginCompletion)
        } else {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "interactiveLoginTask joined")
        }
    }

    @Synchronized
    @JvmOverloads
    fun tryToLogin(onResult: (LoginStatus) -> Unit = {}) {
        doLogin(true, onResult)
    }

    @Synchronized
    @JvmOverloads
    fun tryToLoginButDoNotPromptForCredentials(onResult: (LoginStatus) -> Unit = {}) {
        doLogin(false, onResult)
    }

    val loginStatus: LoginStatus
        get() = _loginStatus

    // Every status change is logged. Listeners are notified only outside a profile switch, and
    // notifyListenersOfCurrentLoginStatus skips the transitional states.
    private fun set_loginStatus(loginStatus: LoginStatus) {
        RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "setting login status to $loginStatus - switchingProfiles: $switchingProfiles")
        _loginStatus = loginStatus
        if (!switchingProfiles) {
            notifyListenersOfCurrentLoginStatus()
        }
    }

    val switchingProfiles: Boolean
        get() {
            return _switchingProfiles
        }

    // Checks are made before switching: for example, a switch from "p1" to "p1", or any call while
    // LoggedOut, fails the Single with IllegalArgumentException. On success the Single emits the
    // status after the switch.
    @Synchronized
    fun switchActiveProfile(toProfileId: String, skipLoginSequence: Boolean = false): Single<LoginStatus> =
        adaptSuspendFuncToSingle {
            val fromProfileId = authController.configuration.profileInfoFetcher.getCurrentProfileId()
            if (fromProfileId == toProfileId) {
                throw IllegalArgumentException("cannot switch to same profile id")
            } else if (fromProfileId == null || loginStatus == LoginStatus.LoggedOut) {
                throw IllegalArgumentException("need to call this while logged in")
            }

            switchActiveProfile(fromProfileId, toProfileId, skipLoginSequence)
            loginStatus
        }

    // Logs out without clearing authentication, asks the auth library to move the token on the IO
    // dispatcher, and then runs the login sequence for the new profile. A switch error is rethrown
    // only after that. The finally block always clears the flag and sends one notification with
    // the final status.
    suspend fun switchActiveProfile(fromProfileId: String, toProfileId: String, skipLoginSequence: Boolean) {
        RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "running logout sequence in preparation to switch profiles")
        _switchingProfiles = true
        try {
            // clearAuthentication=false keeps the tokens that switchProfiles needs for the
            // fromProfileId.
            logUserOutSync(false)
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "switch profile to $toProfileId")
            val refreshResult = withContext(Dispatchers.IO) {
                authController.switchProfiles(fromProfileId, toProfileId)
            }
            loginPostSwitchProfile(refreshResult, toProfileId, skipLoginSequence)
            refreshResult.error?.let { throw it }
        } finally {
            _switchingProfiles = false
            notifyListenersOfCurrentLoginStatus()
        }
    }

    // Uses the join-or-submit pattern on the logout task; onResult is posted to callbackHandler
    // after the shared run finishes.
    @Synchronized
    @JvmOverloads
    fun logUserOut(onResult: () -> Unit = {}) {

        val logUserOutCompletion: () -> Unit = {
            callbackHandler.post { onResult() }
        }
            if (!logUserOutTask.addCallback(logUserOutCompletion)) {
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "submitting logUserOutTask")
                logUserOutTask.submitToQueue(logUserOutCompletion)
            } else {
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "logUserOutTask joined")
            }
    }

    // The status goes LoggingIn and then LoggedIn or LoggedOut based on the handler's result, with
    // no credentials prompter. Because switchingProfiles is still true here, these changes are not
    // sent to listeners until the finally block of switchActiveProfile.
    private fun loginPostSwitchProfile(refreshResult: RefreshResult, profileId: String, skipLoginSequence: Boolean): Unit {
        if (refreshResult.isRefreshNeeded && !skipLoginSequence) {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO,"switch profile complete - running login sequence to get back to logged in state")
            set_loginStatus(LoginStatus.LoggingIn)
            set_loginStatus(
                    if (postAuthLoginSequenceHandlerGetter(profileId).handlePostAuthResult(refreshResult, null)) LoginStatus.LoggedIn
                    else LoginStatus.LoggedOut
            )
        } else {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "did not switch profile (either could not get valid token or we were to skip login sequence)")
        }
    }

    // Unregisters both listeners and stops the timer; the invalidated flag also stops any callback
    // already in flight from acting.
    @Synchronized
    fun invalidate() {
        invalidated = true
        AppManager.getAppLifecycle().removeListener(appLifecycleListener)
        authController.removeTokenStatusListener(tokenStatusListener)
        refreshTimer.stopRefreshTimer()
    }

    // Calls invalidate when the JVM finalizes this object.
    @Throws(Throwable::class)
    protected fun finalize() {
        invalidate()
    }

    private inner class RefreshAndLoginTask(queue: WorkerQueue) : WorkerQueue.WorkerTaskWithArg<Boolean, LoginStatus>(queue) {
        /**
         * Runs the refresh only from LoggedOut; in any other state it returns the current status
         * unchanged. For example, a call while LoggedIn returns LoggedIn without a token refresh.
         */
        override fun taskBody(allowPrompt: Boolean): LoginStatus {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "refreshAndLoginTask START (allow prompt = $allowPrompt)")
            try {
                if (loginStatus == LoginStatus.LoggedOut) {
                    set_loginStatus(LoginStatus.LoggingIn)
                    val refreshResult = authController.refreshAccessToken()
                    RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "refreshAndLoginTask: refreshAccessToken result: $refreshResult")
                    set_loginStatus(runPostAuth(refreshResult, allowPrompt))
                }
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "refreshAndLoginTask: returning login status: $loginStatus")
                return loginStatus
            } finally {
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "refreshAndLoginTask END")
            }
        }
    }
    private val refreshAndLoginTask = RefreshAndLoginTask(queue)

    private inner class InteractiveLoginTask(queue: WorkerQueue) : WorkerQueue.WorkerTask<LoginStatus>(queue) {
        // Always sets LoggingIn and prompts, whatever the prior status is. It then saves the
        // entered credentials and runs the post-auth sequence without allowing a second prompt.
        override fun taskBody(): LoginStatus {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "interactiveLoginTask START")
            try {
                set_loginStatus(LoginStatus.LoggingIn)
                RemoteLogHub.getInstance().log("Login", LogLevel.DEBUG, "interactiveLoginTask: Calling user credentials prompter to get auth info")
                val authenticationInfo = userCredentialsPrompter()
                // now is taken once after the prompt returns, so the saved auth info and the
                // RefreshResult share the same timestamp.
                val now = TimeUtil.serverNowSeconds()
                // The lambda is invoked immediately, so each branch can log and still yield the
                // status to set.
                set_loginStatus({
                    if (authenticationInfo == null || !authenticationInfo.isValid) {
                        RemoteLogHub.getInstance().log("Login", LogLevel.ERROR, "interactiveLoginTask: user credentials prompter did not return valid auth info")
                        LoginStatus.LoggedOut
                    } else if (!authController.saveAuthInfo(authenticationInfo, now)) {
                        RemoteLogHub.getInstance().log("Login", LogLevel.ERROR, "interactiveLoginTask: could not save auth info")
                        LoginStatus.LoggedOut
                    } else {
                        RemoteLogHub.getInstance().log("Login", LogLevel.DEBUG, "interactiveLoginTask: saved auth info")
                        runPostAuth(RefreshResult.fromAuthInfo(authenticationInfo, now), false)
                    }
                }())
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "interactiveLoginTask: returning login status $loginStatus")
                return loginStatus
            } finally {
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "interactiveLoginTask END")
            }
        }
    }
    private val interactiveLoginTask = InteractiveLoginTask(queue)

    // Passes the credentials prompter to the handler only when prompting is allowed. Any result
    // other than LoggedIn, or an interruption, leads to a full logout that clears authentication,
    // and then returns LoggedOut.
    private fun runPostAuth(refreshResult: RefreshResult, allowPrompt: Boolean): LoginStatus {
        val authPrompter = if (allowPrompt) userCredentialsPrompter else null
        try {
            // The handler getter receives null here, which is not a profile id; only
            // loginPostSwitchProfile passes an id.
            val ret = if (postAuthLoginSequenceHandlerGetter(null).handlePostAuthResult(refreshResult, authPrompter)) LoginStatus.LoggedIn else LoginStatus.LoggedOut
            if (ret == LoginStatus.LoggedIn) {
                return ret
            }
        } catch (e: InterruptedException) {
            RemoteLogHub.getInstance().log("Login", LogLevel.ERROR, "Login sequence interrupted")
        }

        logUserOutSync()
        return LoginStatus.LoggedOut
    }

    private inner class LogUserOutTask(queue: WorkerQueue) : WorkerQueue.WorkerTask<Unit>(queue) {
        override fun taskBody() {
            logUserOutSync()
        }
    }

    // Does work only from LoggedIn or LoggingIn; a call while LoggedOut or LoggingOut returns at
    // once. LoggingOut is set first, so the logout sequence's cleanup sees it; the timer is
    // stopped next, and authentication is cleared only after the sequence ends.
    private fun logUserOutSync(clearAuthentication: Boolean = true) {
        RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "logUserOutTask START")
        try {
            if (loginStatus == LoginStatus.LoggedIn || loginStatus == LoginStatus.LoggingIn) {
                set_loginStatus(LoginStatus.LoggingOut)
                // Shut down the refresh timer so we don't wake ourselves to refresh
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "logout: stopping refresh timer")
                refreshTimer.stopRefreshTimer()
                runLogoutSequence()
                if (clearAuthentication) {
                    authController.clearAuthentication()
                }
                set_loginStatus(LoginStatus.LoggedOut)
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "runLogoutSequence END set loginStatus= $loginStatus")
            }
        } finally {
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "logUserOutTask END")
        }
    }

    private val logUserOutTask = LogUserOutTask(queue)

    private fun runLogoutSequence() {
        RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "running logout sequence")
        try {
            // onErrorReturn turns a failed logout sequence into false, so the failure is only
            // logged, and logUserOutSync still clears authentication and sets LoggedOut.
            val logoutStatus = logoutSequenceGetter().toSingleDefault(true).onErrorReturn { false }.blockingGet()
            RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "finished logout sequence - status: $logoutStatus")
        } catch (e: java.lang.InterruptedException) {
            logApiError(e, "Login", "logout sequence")
        } catch (e: ExecutionException) {
            logApiError(e.cause, "Login", "logout sequence")
        }
    }

    // Notifications are posted to callbackHandler, so listeners run on its looper, which is the
    // main thread by default, not on the login thread.
    private fun notifyListenersOfCurrentLoginStatus() {
        when (_loginStatus) {
            LoginStatus.LoggedOut -> {
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "notifying listeners of logged out status")
                callbackHandler.post {
                    for (listener in listeners) {
                        listener.onLoggedOut()
                    }
                }
            }
            LoginStatus.LoggedIn -> {
                RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "notifying listeners of logged in status")
                callbackHandler.post {
                    for (listener in listeners) {
                        listener.onLoggedIn()
                    }
                }
            }
            else -> RemoteLogHub.getInstance().log("Login", LogLevel.INFO, "NOT notifying listeners of transitional login state: $_loginStatus")
        }
    }

    // Every controller starts LoggedOut, so the first refresh-and-login task performs the token
    // refresh.
    private var _loginStatus: LoginStatus = LoginStatus.LoggedOut

    // The list accepts duplicates, so a listener registered twice is called twice for each status.
    fun registerListener(listener: LoginListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: LoginListener) {
        listeners.remove(listener)
    }

}
