/*
 * Decides which Smart Lock store the app gets. It returns the real implementation when no config
 * override disables Smart Lock and Google Play Services reports success. Otherwise it returns a
 * shared no-op proxy whose streams fail or complete immediately.
 */
@file:JvmName("SmartLockStoreKt")

package com.symerex.client.connect.core.login

import android.app.Activity
import app.base.AppStrings
import app.analytics.RemoteLogHub
import app.settings.AppConfigOverrides
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import rx.Completable
import rx.Single
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

private const val TAG = "SmartLockStore"

/**
 * Creates Google Smart Lock API entry point based on client activity.
 * If device doesn't support Google Play Services the implementation does nothing
 */
@JvmOverloads
fun getSmartLockStore(
    activity: Activity,
    apiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance(),
    client: CredentialsClient = Credentials.getClient(activity, createCredentialsClientOptions()),
    credentialBuilder: (username: String, password: String) -> Credential = { username: String, password: String ->
        Credential.Builder(username).setPassword(password).build()
    }
): SmartLockStore {
    // A null override counts as not disabled, since only an explicit true turns Smart Lock off.
    if (
        AppConfigOverrides.getBooleanOverride(AppStrings.pref_disable_smartlock) != true
        && apiAvailability.isGooglePlayServicesAvailable(activity.applicationContext) == ConnectionResult.SUCCESS
    ) {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Google play services available")
        return SmartLockStoreImpl(activity, client, credentialBuilder)
    } else {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Google play services NOT available")
        return noOpProxy
    }
}

private fun createCredentialsClientOptions(): CredentialsOptions {
    // Builds client options that force the save dialog to be shown when credentials are stored.
    return CredentialsOptions.Builder()
        .forceEnableSaveDialog()
        .build()
}

/**
 * Built once as a dynamic proxy of the interface, so the handler below answers every interface
 * method without a hand-written stub.
 */
private val noOpProxy: SmartLockStore = Proxy.newProxyInstance(
    SmartLockStore::class.java.classLoader,
    arrayOf(SmartLockStore::class.java),
    InvocationHandler { _, method, _ ->
        val returnType = method?.returnType
        // Chooses the reply by return type. retrieve() returns Single, so it fails with an error.
        // store(), delete() and disableAutoSignIn() return Completable, so they complete at once.
        // Anything else, such as onActivityResult, gets null.
        when (returnType) {
            Single::class.java -> {
                Single.error<Any>(Exception("No Op. Google Play Services Unavailable"))
            }
            Completable::class.java -> Completable.complete()
            else -> null
        }
    }) as SmartLockStore
