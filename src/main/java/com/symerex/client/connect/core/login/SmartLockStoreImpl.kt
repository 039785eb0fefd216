/*
 * Adapts the task-based Google Smart Lock credentials client to RxJava Single and Completable
 * streams for retrieving, saving and deleting credentials and for disabling auto sign-in.
 * Retrieval and saving may need a system dialog. When they do, the stream stays pending until the
 * hosting activity forwards its result to onActivityResult, which routes it by request code to the
 * emitter stored for that flow. Those emitters live in the companion object, so every instance
 * shares them and only one retrieval and one save can be pending at a time. Task callbacks run on
 * the main thread, and subscriptions are made there.
 */
package com.symerex.client.connect.core.login

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import app.analytics.RemoteLogHub
import app.track.model.StringUtils
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.Completable
import rx.CompletableEmitter
import rx.Single
import rx.SingleEmitter
import rx.android.schedulers.AndroidSchedulers

/**
 * Implementation of [SmartLockStore] interface how makes API [CredentialsClient] compatible to platform RX API
 */
internal class SmartLockStoreImpl(
    private val activity: Activity,
    private val client: CredentialsClient,
    private val credentialBuilder: (String, String) -> Credential
) : SmartLockStore {
    /**
     * Create clients credentials request
     */
    fun createCredentialRequest(): CredentialRequest {
        // Asks only for password credentials and shows the picker with a sign-in prompt and a
        // cancel button but no add-account button. retrieve() builds a fresh request here on each
        // subscription.
        return CredentialRequest.Builder()
            .setPasswordLoginSupported(true)
            .setCredentialPickerConfig(
                CredentialPickerConfig.Builder().setPrompt(CredentialPickerConfig.Prompt.SIGN_IN).setShowAddAccountButton(false).setShowCancelButton(true).build()
            )
            .build()
    }

    /**
     * handle user response to credentials save request
     * @param resultCode - user response to the save confirmation
     * @param emitter - the observable that posts results to
     */
    private fun handleStorageConfirmationResolution(resultCode: Int, emitter: CompletableEmitter) {
        // Any result other than RESULT_OK, such as RESULT_CANCELED when the user dismisses the
        // save dialog, fails the store() stream.
        if (resultCode != Activity.RESULT_OK) {
            emitter.onError(Exception("credential save cancelled by user"))
        } else {
            emitter.onCompleted()
        }
    }

    /**
     * resolve Google Smart lock errors and post the result to the emitter
     * @param e - Google Smart lock exception
     * @param emitter - the observer that receives the result
     */
    internal fun resolveCredentialsException(e: Throwable, emitter: SingleEmitter<Credential>?) {
        // A null emitter means nobody is waiting, so the exception is dropped without being
        // logged.
        emitter?.apply {
            if (e is ResolvableApiException) {
                // Sign-in required is handed to the subscriber as an error instead of launching
                // the resolution UI.
                if (e.statusCode.equals(CommonStatusCodes.SIGN_IN_REQUIRED)) {
                    emitter.onError(e)
                } else {
                    try {
                        // Launches the system dialog and leaves the emitter pending. The outcome
                        // comes back through onActivityResult with request code 1, and
                        // notifyCredentialResolutionResult finishes the stream.
                        e.startResolutionForResult(activity, CREDENTIAL_RESOLUTION_REQUEST_CODE)
                    } catch (e: IntentSender.SendIntentException) {
                        
                        RemoteLogHub.getInstance().log("SmartLockStore", LogLevel.ERROR, "exception while trying to retrieve user credential: ${StringUtils.describeThrowable(e)}")
                        emitter.onError(e)
                    }
                }
            } else {
                // Non-resolvable failures lose their original cause, so the subscriber only sees
                // this generic message.
                emitter.onError(Exception("Credential request failed"))
            }
        }
    }

    /**
     * Disables automatic sign in when possible.
     */
    override fun disableAutoSignIn() = Completable.fromEmitter {
        // The task completes on the main thread and its outcome maps straight onto the
        // Completable. No activity result is involved in this flow.
        client.disableAutoSignIn().addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener<Void> { task ->
            if (task.isSuccessful) {
                it.onCompleted()
            } else {
                it.onError(Exception("Could not disable auto sign in"))
            }
        })
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for credential resolution and hint requests finish the pending retrieval, and
        // storage confirmation results finish the pending save. Other request codes are ignored,
        // so the host can forward all of its results here.
        if (activity == this.activity && requestCode == CREDENTIAL_RESOLUTION_REQUEST_CODE || requestCode == SIGN_IN_HINT_REQUEST_CODE) {
            notifyCredentialResolutionResult(resultCode, data)
        } else if (requestCode == STORAGE_CONFIRMATION_REQUEST_CODE) {
            // If no save is pending, for example because the stream already terminated, the result
            // is dropped.
            storeCredentialResultEmitter?.let {
                handleStorageConfirmationResolution(resultCode, it)
            }
        }
    }

    /**
     * notify the caller about credentials resolution result
     */
    private fun notifyCredentialResolutionResult(resultCode: Int, intent: Intent?) {
        // Success needs both RESULT_OK and a credential parcel in the intent. For example,
        // RESULT_OK with a null intent, or RESULT_CANCELED, falls through to the error below.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val credential = intent.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            if (credential != null) {
                retrieveCredentialResultEmitter?.onSuccess(credential)
                return
            }
        }
        retrieveCredentialResultEmitter?.onError(Exception("could not get credential"))
    }

    /**
     * Retrieve locally saved credentials from Google SmartLock
     * In order to get results [SmartLockStore.onActivityResult] method should be called
     */
    override fun retrieve(): Single<UserCredentials> {
        
        return Single.fromEmitter<Credential> {
            // Fails any earlier retrieval that is still pending before replacing it, since only
            // one shared emitter slot exists.
            retrieveCredentialResultEmitter?.onError(IllegalStateException("multiple parallel subscription to retrieveCredentials() detected"))
            retrieveCredentialResultEmitter = it
            // A response that carries a credential succeeds at once. A failed task, or a response
            // without a credential, goes to resolveCredentialsException, which may open the picker
            // and keep the stream pending.
            client.request(createCredentialRequest()).addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener<CredentialRequestResponse> { task ->
                if (task.isSuccessful) {
                    val response = task.result
                    if (response != null) {
                        response.credential?.let { credential ->
                            it.onSuccess(credential)
                            return@OnCompleteListener
                        }
                    }
                }
                resolveCredentialsException(task.exception ?: Exception("Credential request failed"), it)
            })
        }.map<UserCredentials> {
            // Wraps the Smart Lock credential so that its id serves as the username. The password
            // may be null for credentials saved without one.
            object : UserCredentials {
                override val password: String?
                    get() = it.password
                override val username: String
                    get() = it.id
            }
        }.doAfterTerminate {
            // Clears the shared slot after success or error, so a later subscription does not fail
            // one that has already finished.
            retrieveCredentialResultEmitter = null
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    override fun delete(username: String, password: String): Completable {
        
        return Completable.fromEmitter {
            // The credential passed to delete is built with the same builder that store() uses for
            // the same username and password.
            val credential = credentialBuilder(username, password)
            
            client.delete(credential).addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener<Void> { _task ->
                it.onCompleted()
            })
        }.doOnError {
            
            RemoteLogHub.getInstance().log("SmartLock", LogLevel.ERROR, "Failed to delete credentials: $it")
        }
    }

    override fun store(username: String, password: String): Completable {
        
        return Completable.fromEmitter {
            // Fails any earlier save that is still pending before taking over the single shared
            // slot.
            storeCredentialResultEmitter?.onError(IllegalStateException("multiple parallel subscription to store() detected"))
            storeCredentialResultEmitter = it
            val credential = credentialBuilder(username, password)
            // Saving completes directly when no confirmation is needed. A resolvable failure opens
            // a confirmation dialog instead, and its result returns through onActivityResult with
            // request code 3, leaving this stream pending until then.
            client.save(credential).addOnCompleteListener(TaskExecutors.MAIN_THREAD, object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        it.onCompleted()
                    } else {
                        val e = task.exception
                        if (e is ResolvableApiException) {
                            // Try to resolve the save request. This will prompt the user if
                            // the credential is new.
                            e.startResolutionForResult(activity, STORAGE_CONFIRMATION_REQUEST_CODE)
                        } else {
                            // Request has no resolution
                            it.onError(e)
                        }
                    }
                }
            })
        }.doAfterTerminate {
            // Clears the shared slot after termination, so the next store() does not fail a save
            // that has already completed.
            storeCredentialResultEmitter = null
        }.doOnError {
            
            RemoteLogHub.getInstance().log("SmartLock", LogLevel.ERROR, "Failed to store credentials: $it")
        }.subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The request codes tag activity results so onActivityResult can tell retrievals from save
     * confirmations. The emitters below are static and shared across all instances.
     */
    companion object {
        /**
         * hint fetching request code
         */
        const val SIGN_IN_HINT_REQUEST_CODE = 2
        /**
         * credential fetching request code
         */
        const val CREDENTIAL_RESOLUTION_REQUEST_CODE = 1
        /**
         * credential saving request code
         */
        const val STORAGE_CONFIRMATION_REQUEST_CODE = 3
        /**
         * Whether username hints are enabled
         */
        const val ENABLE_USERNAME_HINTS = false

        /**
         * result emitter for credentials retrieval
         */
        private var retrieveCredentialResultEmitter: SingleEmitter<Credential>? = null

        /**
         * result emitter for credentials saving
         */
        private var storeCredentialResultEmitter: CompletableEmitter? = null
    }
}
