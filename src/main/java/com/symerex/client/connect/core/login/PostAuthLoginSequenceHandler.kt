/*
 * Decides from an auth refresh result whether to run the supplied login sequence, and runs it on
 * the caller's thread. handlePostAuthResult picks a branch, possibly after an interactive login,
 * and calls onHaveToken, which blocks on runLoginSequence. createLoginSequenceCompletable wraps
 * loginSequence with IO scheduling and error recovery: after a vending update it runs again at
 * once; after a network or server error it shows a cancelable network alert and runs again once
 * the alert is cancelled; any other error is passed on. A successful run also records the last
 * logged-in profile.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import app.analytics.RemoteLogHub
import app.auth.RefreshResult
import app.error.ErrorAlert
import app.error.NetworkError
import app.error.code.ErrorCodeBuilder
import app.content.util.ContentUtils.logApiError
import app.subscribe.TimeUtil
import app.track.model.StringUtils
import rx.Completable
import rx.CompletableEmitter
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.sequencer.tasks.VendingUpdateException
import com.symerex.client.rest.diagnosticCode
import com.symerex.client.rest.isNetworkOrServerError
import com.symerex.client.util.blockingAwait
import java.util.concurrent.ExecutionException
import rx.schedulers.Schedulers

class PostAuthLoginSequenceHandler(val context: Context,
                                   val authController: AuthController,
                                   val loginSequence: Completable) {
    companion object {
        const val TAG = "Login"
    }

    /**
     * Runs the login sequence on the IO scheduler. On a vending update the sequence is re-created; on a network or
     * server error a network error alert is shown and the sequence is run again once it is cancelled.
     */
    fun createLoginSequenceCompletable(): Completable {
        // Each recovery branch subscribes again to the same loginSequence through a new chain, so
        // there is no limit on how many times it is retried.
        return loginSequence
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(rx.functions.Func1<Throwable, Completable> { exception ->
                    RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "Error performing login sequence: $exception")
                    RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, StringUtils.throwableToString(exception))

                    when {
                        // The replacement chain is built inside the error handler and takes over
                        // from the failed subscription.
                        exception is VendingUpdateException -> {
                            // re-create the completable after a vending update
                            createLoginSequenceCompletable()
                        }
                        // The emitter completes only from onCancel, so andThen starts the next run
                        // only after the user cancels the alert; until then this Completable stays
                        // pending.
                        exception.isNetworkOrServerError() -> Completable.fromEmitter(rx.functions.Action1<CompletableEmitter> { completable ->
                            val code = diagnosticCode(exception)
                            // If diagnosticCode returns null, no "NET" code is built and the alert
                            // title is set from null.
                            val formattedCode = code?.let {
                                val builder = ErrorCodeBuilder("NET")
                                builder.httpStatus = it.toInt()
                                builder.withError(exception)
                                builder.build()
                            }

                            val networkError = NetworkError()
                            networkError.cancelable = true
                            networkError.setContext(context)

                            // The alert is shown without an Activity, so it can appear while the
                            // login runs on a background thread.
                            val alert = networkError.setTitle(formattedCode)
                            alert.setRetryListener(object : ErrorAlert.RetryListener {
                                override fun onRetry() {
                                }

                                override fun onCancel() {
                                    completable.onCompleted()
                                }
                            })
                            alert.showWithoutActivity()
                        }).andThen(createLoginSequenceCompletable())
                        else -> Completable.error(exception)
                    }
                })
    }

    /**
     * Returns true only when the sequence finishes and the profile is saved. An ExecutionException
     * is logged through its cause and yields false; any other exception propagates to
     * handlePostAuthResult's caller.
     */
    private fun onHaveToken(): Boolean {
        try {
            RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "performing login sequence")
            runLoginSequence()
            ProfileManager.setLastLoggedInProfile()
            return true
        } catch (e: ExecutionException) {
            logApiError(e.cause, TAG, "Login sequence")
        }

        return false
    }

    /**
     * Blocks the calling thread until the whole sequence, including any alert-driven retries,
     * completes or fails.
     */
    internal fun runLoginSequence() {
        createLoginSequenceCompletable().blockingAwait()
    }

    /**
     * Handles the result of the AAA login. It will take the next step based on whether it successfully logged in/ already logged in, or
     * if there was an error.
     *
     * @param refreshResult    the result of performing an AAA login
     * @param interactiveAuth  a closure that performs an interactive/full AAA login
     */
    fun handlePostAuthResult(refreshResult: RefreshResult, interactiveAuth: Function0<AuthenticationInfo?>?): Boolean {
        var serviceCalled = false
        RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "PostAuthLoginSequenceHandler.handlePostAuthResult START")
        try {
            val error = refreshResult.error

            // Branch order matters: isRefreshNeeded wins even if an error is set; an
            // InterruptedException is rethrown before the logged-in check; expired refresh tokens
            // or a logged-out controller lead to interactive auth; any other error still runs the
            // sequence as if logged in.
            when {
                refreshResult.isRefreshNeeded -> {
                    RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "handlePostAuthResult: have unexpired and valid token")
                    serviceCalled = onHaveToken()
                }
                error is InterruptedException -> throw error
                error is RefreshTokensExpiredException || !authController.isLoggedIn() -> {
                    if (interactiveAuth != null) {
                        RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "handlePostAuthResult: do NOT have unexpired and valid token, calling interactive auth")
                        val oauthAccount = interactiveAuth()
                        RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "handlePostAuthResult: interactive auth returned authinfo: ${if (oauthAccount != null) "present" else "null"}")

                        when {
                            // Short-circuit evaluation means saveAuthInfo is called only for a
                            // non-null, valid result; a failed save also counts as unsuccessful
                            // and leaves serviceCalled false.
                            oauthAccount == null || !oauthAccount.isValid() || !authController.saveAuthInfo(oauthAccount, TimeUtil.serverNowSeconds()) -> {
                                RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "handlePostAuthResult: interactive auth not successful")
                            }
                            else -> serviceCalled = onHaveToken()
                        }
                    } else {
                        RemoteLogHub.getInstance().log(TAG, LogLevel.ERROR, "handlePostAuthResult: no valid token, and no interactive auth")
                    }
                }
                else -> {
                    RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "handlePostAuthResult: there was a network/internal error trying to refresh credentials, we are going to act like we are logged in until such time as network recovers")
                    serviceCalled = onHaveToken()
                }
            }
        } finally {
            // Runs even when an InterruptedException or a sequence failure propagates, so START
            // and END are always logged in pairs.
            RemoteLogHub.getInstance().log(TAG, LogLevel.INFO, "PostAuthLoginSequenceHandler.handlePostAuthResult END")
        }

        // False means the sequence did not run, or ran and failed with an ExecutionException.
        return serviceCalled
    }
}
