/*
 * Restores the login state when the app returns to the foreground through a chain of callbacks.
 * execute tries a silent login and hands the result to onLoggedIn or onLoggedOut. The logged-in
 * branch loads profiles, then checks for suspension and then for home location, in that order. A
 * suspended account is sent back into the logged-out branch once its error dialog is dismissed.
 * The cancelled flag is shared by the login callbacks and read when their results arrive.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import android.content.DialogInterface
import app.alert.BaseAlert
import app.alert.ErrorAlert
import app.alert.SimpleAlert
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.content.AppUtils
import app.media.session.SessionRegistry
import app.task.sequence.ContextTask
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.alert.ErrorType
import rx.android.schedulers.AndroidSchedulers

/**
 * This task restores the logged in state when the app returns to the foreground.
 *
 * Things that happen:
 *  - A login without prompting for credentials is attempted
 *  - On failure, depending on feature flags, either an interactive login is forced or an alert
 *      asks the user to reauthenticate or continue without logging in
 *  - On success:
 *      - if the account is suspended
 *          - an error alert is shown
 *      - else if the user is not in home and out of home is not enabled
 *          - the no out of home right alert is shown
 *      - else
 *          - continue
 *
 */
class ForegroundRestoreLoggedInStateTask(context: Context, val loginController: LoginController, val profileManager: ProfileManager)
    : ContextTask(context) {
    /**
     * Set by cancel and read inside the login callbacks. It does not stop a request already in
     * flight; it only changes what happens when that request's result arrives.
     */
    private var cancelled = false

    override fun execute() {
        RemoteLogHub.getInstance().log(TAG, LogLevel.INFO,
                "ForegroundRestoreLoggedInStateTask starting")
        // Reset on every run so that an instance cancelled earlier can be executed again.
        cancelled = false
        // If the task is cancelled or a profile switch starts while the silent login is pending,
        // the task finishes without any suspension, home or reauthentication check.
        loginController.tryToLoginButDoNotPromptForCredentials { loginStatus ->
            if (cancelled || loginController.switchingProfiles) {
                taskComplete()
            } else if (loginStatus == LoginStatus.LoggedIn) {
                onLoggedIn()
            } else {
                onLoggedOut()
            }
        }
    }

    private fun onLoggedIn(){
        // The home check runs only after the profiles have loaded and the account has been found
        // not suspended.
        checkAccountNotSuspended {
            checkUserInHome(this::taskComplete)
        }
    }

    private fun checkAccountNotSuspended(onNotSuspended: () -> Unit) {
        // Results are moved to the main thread because both outcomes may lead to showing a dialog.
        profileManager.loadProfilesCompletable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(profileManager.isAccountSuspended) {
                        // Sessions are stopped without waiting for the result, before the dialog
                        // appears.
                        SessionRegistry.stopAllSessions().observeOn(AndroidSchedulers.mainThread()).subscribe()
                        AppUtils.showErrorDialog(
                                MobiAuthErrorAlertGenerator(errorType = MobiAuthErrorAlertGenerator.ErrorType.SUSPENDED),
                                object : ErrorAlert.ErrorDismissListener {
                                    override fun onUserDismissedError(errorKey: ErrorType) {
                                        // Dismissing the suspension error treats the user as
                                        // logged out, so the anonymous-mode flag decides whether a
                                        // forced login or a reauthentication prompt follows.
                                        onLoggedOut()
                                    }
                                })
                    } else {
                       onNotSuspended()
                    }
                }, {
                    // Any failure of the profile load ends the task with this error, whatever the
                    // actual cause.
                    taskError(IllegalStateException("Foreground Login Sequence was cancelled"))
                })
    }

    private fun checkUserInHome(onAllowed: () -> Unit) {
        // Example: a user outside home passes only when enableOutOfHome is on; otherwise the alert
        // is shown and onAllowed is not called.
        if (profileManager.isUserInHome || FeatureFlags.enableOutOfHome) {
            onAllowed()
        } else {
            profileManager.showNoOutOfHomeRightAlert()
        }
    }

    private fun onLoggedOut() {
        if (!FeatureFlags.allowAnonymousMode) {
            // Without anonymous mode the user must log in. Each failed interactive attempt is
            // logged and starts another one, so this repeats until login succeeds or the task is
            // cancelled.
            loginController.forceInteractiveLogin { s: LoginStatus ->
                if (cancelled) {
                    // Returning here leaves the task neither completed nor failed.
                    return@forceInteractiveLogin
                }
                if (s == LoginStatus.LoggedIn) {
                    taskComplete()
                } else {
                    RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "Could not login - trying again")
                    onLoggedOut()
                }
            }
        } else  /* allow anonymous mode */ {
            // The user is asked to reauthenticate only when the auth controller still reports a
            // login; otherwise the task finishes without one.
            if (loginController.authController.isLoggedIn()) {
                checkIfUserWantsToReauthenticate { loginAgain: Boolean ->
                    if (cancelled) {
                        return@checkIfUserWantsToReauthenticate
                    }
                    if (loginAgain) {
                        // The outcome of this login is not inspected; the task completes either
                        // way.
                        loginController.tryToLogin {
                            taskComplete()
                        }
                    } else {
                        taskComplete()
                    }
                }
            } else {
                taskComplete()
            }
        }
    }

    override fun isCompleted(): Boolean {
        return false
    }

    override fun onFinished() {
        RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "ForegroundRestoreLoggedInStateTask finished")
    }

    override fun cancel() {
        cancelled = true
    }

    private fun checkIfUserWantsToReauthenticate(onResponse: (Boolean) -> Unit) {
        val builder = SimpleAlert.SimpleAlertBuilder()
        builder.titleId = AppStrings.token_expired_title
        builder.messageId = AppStrings.sign_in_prompt
        // The dialog cannot be cancelled, so the callback is driven only by a button press.
        builder.setCancelable(false)
        builder.positiveButtonTextId = AppStrings.token_expired_login_yes
        builder.negativeButtonTextId = AppStrings.token_expired_login_no
        builder.buttonListener = object : BaseAlert.ButtonClickListener {
                    override fun onDialogButtonClicked(buttonId: Int) {
                        // Any button other than the positive one counts as declining.
                        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                            onResponse(true)
                        } else {
                            // if the user doesn't wish to reauthenticate when the token is expired, continue without logging in
                            onResponse(false)
                        }
                    }
                }
        builder.showWithoutActivity()
    }

    companion object {
        val TAG: String = ForegroundRestoreLoggedInStateTask::class.java.simpleName
    }
}
