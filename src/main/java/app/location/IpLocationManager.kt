/*
 * Decides where the device's DMA comes from, fetches it through DmaRepository and publishes
 * whether the user is in market. On TV devices with dynamic location enabled, the lifecycle
 * listener refreshes once on foreground when logged in and starts a timer that calls refreshDma on
 * each tick; going to background cancels the timer. Each fetch picks an override zip, the guest's
 * located region or no zip, then compares the fetched DMA name with the profile region. getZipCode
 * reads the same sources to report the zip in use.
 */
package app.location

import android.content.Context

import rx.Completable
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func0

import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.platform.core.rest.DmaServiceApi

import app.analytics.RemoteLogHub
import app.content.DeviceInfo
import app.data.rx.LoggingSubscriber
import app.session.LifecycleListener
import app.settings.AppConfigOverrides.LocationOverrides
import app.track.model.StringUtils

import java.util.concurrent.TimeUnit

import rx.schedulers.Schedulers

class IpLocationManager(context: Context, private val deviceInfo: DeviceInfo, private val locationChecker: LocationChecker, private val clientConfig: ClientConfig, private val profileManager: ProfileManager, dmaServiceApi: DmaServiceApi, appLifecycle: AppLifecycle, loginController: LoginController) {
    var dmaRepository: DmaRepository
    /**
     * Held only while polling; stopPolling unsubscribes and clears it, so at most one timer runs.
     */
    private var pollSubscription: Subscription? = null
    private val lifecycleListener = object : LifecycleListener {
        override fun onForeground(firstTime: Boolean, reconnected: Boolean) {
            // Refreshes and polls only for logged-in users; refreshDma and startPolling still do
            // nothing unless dynamic location applies to users.
            if (loginController.loginStatus == LoginStatus.LoggedIn) {
                refreshDma(this@IpLocationManager)
                startPolling()
            }
        }

        override fun onBackground(shouldShutdown: Boolean) {
            stopPolling()
        }
    }

    init {
        dmaRepository = DmaRepository(dmaServiceApi)
        appLifecycle.addListener(lifecycleListener)
    }

    /**
     * True once a DMA has been fetched, so the in-home state published from it can be used.
     */
    fun isStateAvailable(): Boolean = dmaRepository.dmaName != null

    /**
     * A set override wins over client config, so an override of false turns the feature off even
     * when config enables it.
     */
    fun isDynamicLocationEnabled(): Boolean {
        return if (LocationOverrides.getDynamicLocationCheck() != null) LocationOverrides.getDynamicLocationCheck()!! else this.clientConfig.getBoolean(CLIENT_CONFIG_DYNAMIC_LOCATION)
    }

    /**
     * Guest and user modes never apply together: guest needs a non-TV device, user needs a TV, and
     * both need the feature enabled.
     */
    fun isDynamicLocationForGuest(): Boolean {
        return if (this.deviceInfo.isTv()) false else this.isDynamicLocationEnabled()
    }

    fun isDynamicLocationForUser(): Boolean {
        return if (this.deviceInfo.isTv()) this.isDynamicLocationEnabled() else false
    }

    fun startPolling() {
        if (!this.isDynamicLocationForUser()) {
            return
        }
        // Cancels any running timer first, so calling startPolling twice does not leave two timers
        // refreshing.
        stopPolling()
        logDmaEvent("Start DMA Polling")
        val pollString = LocationOverrides.getLocationPollTime()
        var locationPollIntervalSeconds: Long = 0
        // A non-empty override is parsed as seconds, e.g. "300" polls every 300 seconds; otherwise
        // the config value is used.
        locationPollIntervalSeconds = if (StringUtils.isNotEmpty(pollString) && pollString != null) {
            java.lang.Long.parseLong(pollString).toLong()
        } else {
            this.clientConfig.getInt(CLIENT_CONFIG_LOCATION_POLL_INTERVAL).toLong()
        }
        // interval waits one full period before its first tick, so the immediate refresh comes
        // from the foreground callback, not from here.
        this.pollSubscription = Observable.interval(locationPollIntervalSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(object : Action1<Long?> {
                    override fun call(aLong: Long?) {
                        refreshDma(this@IpLocationManager)
                    }
                })
                .subscribe(LoggingSubscriber())
    }

    fun stopPolling() {
        logDmaEvent("Stop DMA Polling")
        if (this.pollSubscription != null) {
            this.pollSubscription!!.unsubscribe()
        }

        this.pollSubscription = null
    }

    fun fetchDmaCompletable(): Completable {
        // defer reads the overrides and location at subscription time, so each poll tick sees
        // current values.
        return Completable.defer(object : Func0<Completable> {

            override fun call(): Completable {
                val completable: Completable
                val overrideZipCode = LocationOverrides.getOverrideZipCode()

                completable = if (StringUtils.isNotEmpty(overrideZipCode)) {
                    dmaRepository.fetchDma(overrideZipCode)
                } else if (isDynamicLocationForGuest()) {
                    val location = locationChecker.currentLocation
                    dmaRepository.fetchDma(location?.regionName)
                } else {
                    dmaRepository.fetchDma()
                }

                return completable
            }
        }).doOnCompleted(object : Action0 {
            override fun call() {
                val dmaName = dmaRepository.dmaName
                val profileRegion = profileManager.activeProfileRegion
                val inMarket: Boolean

                // Because fetch failures complete normally with dmaName cleared, a failed fetch
                // lands in the else branch and publishes in-market true.
                if (StringUtils.isNotEmpty(dmaName) && StringUtils.isNotEmpty(profileRegion)) {
                    // Case-sensitive comparison: a DMA of "Metro" against a region of "metro"
                    // publishes false.
                    inMarket = dmaName.equals(profileRegion, false)
                } else {
                    RemoteLogHub.getInstance().log("IpLocationManager", EventConstants.LogLevel.DEBUG, "Got empty User DMA or Profile region. Fail open to In-market!")
                    inMarket = true
                }

                profileManager.publishInHomeStateChange(inMarket)
            }
        })
    }

    // Override first, then the dynamic location result, then the profile's postal code
    fun getZipCode(): String {
        val overrideZip = LocationOverrides.getOverrideZipCode()
        var currentZip = if (overrideZip == null) "" else overrideZip
        if (StringUtils.isNotEmpty(currentZip)) {
            return currentZip
        } else if (this.isDynamicLocationForGuest()) {
            // The located region is returned only once a DMA name has been fetched; otherwise the
            // profile postal code is used.
            val dmaName = if (this.dmaRepository.dmaName == null) "" else this.dmaRepository.dmaName!!
            val location = this.locationChecker.currentLocation
            val regionName = location?.regionName ?: ""
            if (dmaName.length > 0 && regionName.length > 0) {
                return regionName
            }
        } else if (this.isDynamicLocationForUser()) {
            // In user mode the zip comes from the last DMA response, and it is empty after a
            // failed fetch.
            currentZip = if (this.dmaRepository.zipCode == null) "" else this.dmaRepository.zipCode!!
            if (currentZip.length > 0) {
                return currentZip
            }
        }

        return this.profileManager.addressPostalCode
    }

    fun logDmaEvent(message: String) {
        RemoteLogHub.getInstance().log("IpLocationManager", EventConstants.LogLevel.DEBUG, message)
    }

    companion object {
        private val CLIENT_CONFIG_DYNAMIC_LOCATION = "enable_dynamic_location"
        private val CLIENT_CONFIG_LOCATION_POLL_INTERVAL = "location_poll_interval"

        /**
         * Does nothing unless dynamic location applies to users; the fetch runs on the io
         * scheduler, and the two actions log success or failure.
         */
        fun refreshDma(manager: IpLocationManager) {
            if (manager.isDynamicLocationForUser()) {
                manager.fetchDmaCompletable()
                        .subscribeOn(Schedulers.io())
                        .subscribe(DmaUpdatedAction(manager), DmaUpdateFailedAction(manager))
            }
        }
    }
}
