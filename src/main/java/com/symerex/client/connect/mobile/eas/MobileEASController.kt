/*
 * Keeps at most one Emergency Alert System poller running, driven by login and profile events.
 * profileSelectedCallback starts polling when a profile is selected and stops it otherwise.
 * loginListener stops polling on logout and forgets the selected profile. startPolling builds a
 * new NoOpEasHandler from a fresh EAS REST service, but starts it only when the profile has a
 * non-blank "fips_code" extended property. release unregisters loginListener and unsubscribes
 * subscription, and does not itself stop the poller.
 */
package com.symerex.client.connect.mobile.eas

import android.annotation.SuppressLint
import android.content.Context
import app.base.AppServices
import app.di.AppComponent
import app.eas.NoOpEasHandler
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import rx.Subscription
import rx.functions.Action1

/**
 * Handles setup of polling for Emergency Alert System, usually based on region stored
 * as extended property for the active profile.
 */
class MobileEASController(
    @field:SuppressLint("StaticFieldLeak") private val context: Context
) {
    /**
     * Null whenever no poller has been built since the last stopPolling.
     */
    private var poller : NoOpEasHandler? = null
    /**
     * Only unsubscribed and cleared in release.
     */
    var subscription: Subscription? = null
    private var selectedProfile: Profile? = null

    val loginListener = object : LoginListener {
        override fun onLoggedOut() {
            stopPolling()
            selectedProfile = null
        }
    }

    val profileSelectedCallback = object : Action1<Boolean> {
        override fun call(isProfileSelected: Boolean) {
            if (isProfileSelected) {
                profileManager.activeProfile
                startPolling()
            } else {
                stopPolling()
            }
        }
    }

    /**
     * Lazy, so the app component is looked up on first use, not at construction.
     */
    val profileManager: ProfileManager by lazy {
        (AppManager.component as AppComponent.RestClientComponent).profileManager
    }

    fun startPolling() {
        // Stopping first means repeated calls replace the old poller instead of leaving two
        // running.
        stopPolling()
        val eas = AppManager.models.restConnector
            .getNewService(context, EAS::class.java)
        poller = NoOpEasHandler(eas, AppServices.getClientConfig(), profileManager)

        // Only poll if FIPS exists
        var fips = profileManager.getExtendedProperty("fips_code")
        // With a blank code the poller is created but never started, so a later stopPolling just
        // drops it.
        if (StringUtils.isNotBlank(fips)) {
            poller?.startPolling(fips)
        }
    }

    fun stopPolling() {
        poller?.stopPolling()
        poller = null
    }

    fun release() {
        val loginController = (AppManager.component as AppComponent.RestClientComponent).loginController
        // Has effect only if loginListener was registered with this same login controller.
        loginController.unregisterListener(loginListener)
        subscription?.unsubscribe()
        subscription = null
    }

}
