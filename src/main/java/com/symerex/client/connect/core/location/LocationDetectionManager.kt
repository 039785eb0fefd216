/*
 * Keeps the user's location re-checked in the background. triggerSilentDetection starts a
 * LocationChecker run, and on a usable result its callback fetches DMA data and calls
 * schedulePoll, whose RxJava interval triggers the next run. A receiver restarts detection when
 * GPS is switched off. A lifecycle listener registered in init stops everything on background and
 * re-arms it on foreground. silentDetectionRunning is shared by all these paths and gates new
 * polls and foreground triggers.
 */
package com.symerex.client.connect.core.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.location.DmaUpdateErrorAction
import app.location.DmaUpdateSuccessAction
import app.session.LifecycleListener
import app.startup.tasks.LocationDetectionTask
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.Observable
import rx.schedulers.Schedulers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import java.util.concurrent.TimeUnit

object LocationDetectionManager {
    /**
     * Null when no poll is scheduled; replaced only after resetSubscription cancels the old one.
     */
    private var pollSubscription: Subscription? = null
    /**
     * Stays true across a check and the whole gap between polls; cleared by resetSubscription, a
     * usable result, or the poll terminating.
     */
    var silentDetectionRunning = false
    var hasDetectedLocation = false
    /**
     * Seconds between polls, read once from location_poll_interval in init.
     */
    var pollIntervalSeconds: Int

    fun triggerSilentDetection() {
        RemoteLogHub.getInstance().log(
            "LocationDetectionManager",
            EventConstants.LogLevel.DEBUG,
            "Trigger Silent User Location detection"
        )
        val locationChecker: LocationChecker = (AppManager.component as AppComponent.RestClientComponent).locationChecker
        // Raised before the check starts so a schedulePoll(false) arriving meanwhile is skipped.
        silentDetectionRunning = true
        locationChecker.startLocationCheck(
            AppManager.getCurrentActivity(),
            DaggerCallback(locationChecker),
            LocationChecker.LOCATION_MODE.LOCATION_DETECTION
        )
    }

    private val locationReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // ACTION_PROVIDER_CHANGED, though added to the filter, returns here.
                if (LocationManager.PROVIDERS_CHANGED_ACTION != intent.getAction()) {
                    return
                }
                val locationChecker: LocationChecker = (AppManager.component as AppComponent.RestClientComponent).locationChecker
                val locationService: LocationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // A provider toggle during an ongoing check does not start a second one.
                if (!locationService.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationChecker.checkingInProgress) {
                    RemoteLogHub.getInstance().log(
                        "LocationDetectionManager",
                        EventConstants.LogLevel.DEBUG,
                        "Location Service Turned OFF! Showing interactive UI."
                    )
                    locationChecker.skipLastKnown = true
                    resetSubscription()
                    triggerSilentDetection()
                }
            }
        }

    /**
     * justResumed forces a new poll even while one is marked running; without it a set flag drops
     * the call.
     */
    fun schedulePoll(justResumed: Boolean) {
        if (silentDetectionRunning && !justResumed) {
            RemoteLogHub.getInstance().log(
                "LocationDetectionManager",
                EventConstants.LogLevel.DEBUG,
                "LocationRefreshTimerTask is already running! skipping new trigger"
            )
            return
        }
        // Ensures the new interval is the only one.
        resetSubscription()
        RemoteLogHub.getInstance().log(
            "LocationDetectionManager",
            EventConstants.LogLevel.DEBUG,
            "Location Refresh Timer task set with $pollIntervalSeconds time. Force?$justResumed"
        )
        // The first tick comes after a full period: with pollIntervalSeconds = 300, detection runs
        // 300 s after subscribing, then every 300 s. The interval never completes, and
        // unsubscribing does not fire doOnTerminate, so resetSubscription clears the flag itself.
        pollSubscription =
            Observable.interval(pollIntervalSeconds.toLong(), TimeUnit.SECONDS)
                .doOnNext(object : Action1<Long> {
                    override fun call(point: Long?) {
                        RemoteLogHub.getInstance().log(
                            "LocationDetectionManager",
                            EventConstants.LogLevel.DEBUG,
                            "Location poll task Triggered!"
                        )
                        triggerSilentDetection()
                    }
                })
                .doOnSubscribe(RefreshFlagAction.REFRESH_FLAG_ON)
                .doOnTerminate(RefreshFlagAction.REFRESH_FLAG_OFF)
                .subscribe()
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered, so repeated
     * background transitions are only logged.
     */
    fun unregisterLocationReceiver() {
        if (AppManager.getContext() != null) {
            try {
                AppManager.getContext()!!.unregisterReceiver(locationReceiver)
            } catch (e: IllegalArgumentException) {
                RemoteLogHub.getInstance().log(
                    "LocationDetectionManager",
                    EventConstants.LogLevel.DEBUG,
                    "Location Service State Receiver is already unregistered"
                )
            }
        }
    }

    fun registerLocationReceiver() {
        if (AppManager.getContext() != null) {
            val inLocationFilter: IntentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            inLocationFilter.addAction(Intent.ACTION_PROVIDER_CHANGED)
            AppManager.getContext()!!.registerReceiver(locationReceiver, inLocationFilter)
        }
    }

    /**
     * Called before every new poll or restart so no stale subscription or checker state carries
     * over.
     */
    fun resetSubscription() {
        RemoteLogHub.getInstance().logDebug("LocationDetectionManager", "Resetting old Location subscription and flags")
        silentDetectionRunning = false
        if (pollSubscription != null) {
            pollSubscription!!.unsubscribe()
        }
        pollSubscription = null
        (AppManager.component as AppComponent.RestClientComponent).locationChecker.clear()
    }

    init {
        val mobiClientConfig = (AppManager.component as AppComponent.RestClientComponent).clientConfig
        pollIntervalSeconds = mobiClientConfig.getInt("location_poll_interval")
        // onForeground does nothing once the LocationDetectionTask reports completed; otherwise it
        // listens for provider changes and triggers a check only when hasDetectedLocation is true
        // and nothing is running.
        AppManager.appLifecycle.registerAndTrigger(object : LifecycleListener {
            override fun onBackground(justPaused: Boolean) {
                resetSubscription()
                unregisterLocationReceiver()
            }

            override fun onForeground(appUpdated: Boolean, resuming: Boolean) {
                val ctx: Context = AppManager.getContext()
                val session = (AppManager.component as AppComponent.RestClientComponent).clientSession
                if (LocationDetectionTask(ctx, LocationDetectionManager, session).isCompleted()) {
                    return
                }
                registerLocationReceiver()
                if (silentDetectionRunning) {
                    return
                }
                if (hasDetectedLocation) {
                    triggerSilentDetection()
                }
            }
        })
    }

    /**
     * A result counts as usable only when a location exists and its locationEnabled is false;
     * otherwise the alert shows the stored permission status, or NO_LOCATION_AVAILABLE when there
     * is no location.
     */
    private class DaggerCallback(private val checker: LocationChecker) : LocationChecker.LocationCallback {
        override fun onSuccess() {
            val currentLocation = checker.currentLocation
            if (currentLocation != null && !currentLocation.locationEnabled) {
                RemoteLogHub.getInstance().logDebug("LocationDetectionManager", "Got User Location!")
                (AppManager.component as AppComponent.RestClientComponent).deviceState.fetchDmaCompletable().subscribeOn(Schedulers.io()).subscribe(
                    DmaUpdateSuccessAction,
                    DmaUpdateErrorAction
                )
                // Clearing the flag first lets the following schedulePoll(false) pass its guard.
                silentDetectionRunning = false
                schedulePoll(false)
                return
            }
            RemoteLogHub.getInstance().logDebug(
                "LocationDetectionManager",
                "Mock or No User Location! Show user interactive UI."
            )
            val status =
                if (currentLocation != null) currentLocation.permissionHolder.status
                else LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE
            checker.showLocationAlert(status)
        }

        /**
         * The running flag stays set here, so later schedulePoll(false) calls are skipped until
         * resetSubscription or a justResumed call.
         */
        override fun onFailure(showAlert: Boolean) {
            RemoteLogHub.getInstance().logDebug("LocationDetectionManager", "Got Failure while retrieving location")
            if (showAlert) {
                checker.showLocationAlert(LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE)
            }
        }

        /**
         * Always true, so the checker sees this callback as live for every result.
         */
        override fun isActive(): Boolean = true
    }

    /**
     * Subscribe and terminate hooks of the poll interval, toggling the shared running flag.
     */
    private enum class RefreshFlagAction : Action0 {
        REFRESH_FLAG_ON {
            override fun call() {
                silentDetectionRunning = true
            }
        },
        REFRESH_FLAG_OFF {
            override fun call() {
                silentDetectionRunning = false
            }
        }
    }
}
