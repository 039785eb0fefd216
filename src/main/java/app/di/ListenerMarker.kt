/*
 * Declares the argument-free getters that callers use to pull shared objects out of the dependency
 * graph instead of building them. The set spans client configuration, dictionary and context, the
 * REST connector and guide API, IP and location checks, and the login, profile, recording and
 * authentication controllers, along with several repositories and monitors. Implementations decide
 * whether a call returns a fresh or a shared instance, and the interface sets no call order or
 * lifetime.
 */
package app.di

import android.content.Context
import app.aggregator.tiles2.AggregatorTileSource
import app.content.DeviceInfo
import app.content.dictionary.Dictionary
import app.device.session.SessionState
import app.location.IpLocationManager
import app.paging.SearchRepository
import app.recents.RecentsRepository
import app.recordings.manage.RefreshPolicyHandler
import app.recovery.RecoveryPlayMonitor
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import d.a.a.a.b.epg.EpgManager

/**
 * What the app reaches through AppManager.component: the getters of the REST client component.
 * The return type, not the method name, tells what comes back (see AppComponent.RestClientComponent).
 */
interface ListenerMarker {
    fun getClientConfig(): ClientConfig
    fun getClientDictionary(): Dictionary
    fun getContext(): Context
    fun getClientSession(): DeviceInfo
    fun getDeviceManager(): SessionState
    fun getRestConnector(): MobiRestConnector
    /**
     * Returns RecoveryPlayMonitor, the type that DisasterRecoveryInterceptor takes in order to
     * publish operating-mode flags.
     */
    fun getVendingManager(): RecoveryPlayMonitor
    fun getRestSettingsHolder(): EpgManager
    fun getGuideApi(): GuideAPI
    fun getIpChecker(): IPChecker
    fun getDeviceState(): IpLocationManager
    fun getLocationChecker(): LocationChecker
    fun getLocationDetectionManager(): LocationDetectionManager
    fun getLoginController(): LoginController
    fun getGuideRepository(): SearchRepository
    /**
     * Returns the recents repository; profile handling comes from getProfileManager instead.
     */
    fun getActiveProfile(): RecentsRepository
    fun getProfileManager(): ProfileManager
    fun getRecordingManager(): RecordingManager
    fun getPlaybackSession(): AggregatorTileSource
    fun getAuthController(): AuthController
    fun getRestDataSource(): RefreshPolicyHandler
}
