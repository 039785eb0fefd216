/*
 * Builds the REST settings and a configured REST connector. provideHttpSettings picks the scheme
 * and port from a config override. createSettings fills in the remaining hosts from ServerConfig.
 * createRestConnector stacks app and network interceptors in a fixed order, adding optional ones
 * according to its flags and to values read from AppConfigOverrides.
 */
package com.symerex.client.connect.core.dependency

import app.base.AppStrings
import app.cache.Cache
import app.content.ServerConfig as Host
import app.di.AppComponent
import app.overrides.v1.CacheInterceptor
import app.overrides.v1.DisasterRecoveryInterceptor
import app.overrides.v1.DisasterRecoveryInterceptor2 as DisasterOverrideInterceptor
import app.overrides.v1.DnsOverrider
import app.overrides.v1.LockingInterceptor
import app.overrides.v1.MockErrorInterceptor
import app.overrides.v1.QuerySortInterceptor
import app.overrides.v1.RandomErrorInterceptor
import app.overrides.v1.retry.DefaultRetryOptionInterceptor
import app.settings.AppConfigOverrides
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthErrorInterceptor
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import javax.inject.Named
import okhttp3.Interceptor

class RestConnectorModule(
        private val appInterceptors: List<Interceptor>? = null
) {

    @Named("httpSettings")
    fun provideHttpSettings(): MobiRestSettings {
        var mobiRestSettings: MobiRestSettings
        // Only an explicit true override switches to http on port 80. False or null falls through
        // to https on 443, and both branches use the secure host.
        if (AppConfigOverrides.getBooleanOverride(AppStrings.pref_use_http_for_non_protected_calls) == true) {
            mobiRestSettings = createSettings("http", Host.getSecureHost(), 80)
        } else {
            val apiHost = Host.getSecureHost()
            mobiRestSettings = createSettings("https", apiHost, 443)
        }
        return mobiRestSettings
    }

    /**
     * Create [MobiRestSettings] for the given [scheme], [host] and [port].
     */
    fun createSettings(scheme: String, host: String, port: Int): MobiRestSettings {
        // Only scheme, host and port come from the caller; the API, general and CDN hosts are read
        // from ServerConfig on every call.
        return MobiRestSettings(scheme, host, port, Host.getApiHost(), Host.getHost(), Host.getCdnHost())
    }

    fun createRestConnector(settings: MobiRestSettings, appCache: Cache, httpCache: okhttp3.Cache?, dnsOverrides: Array<String>, authController: AuthController?, autoAuth: Boolean, autoRetry: Boolean): MobiRestConnector {
        val builder = MobiRestConnector.Builder()
                .cache(httpCache)

        // Caller-supplied interceptors are added first, ahead of every app interceptor added
        // below.
        appInterceptors?.forEach { interceptor -> builder.addAppInterceptor(interceptor) }

        if (autoRetry) {
            builder.addAppInterceptor(DefaultRetryOptionInterceptor())
        }
        builder.addAppInterceptor(CacheInterceptor(appCache))
        builder.addNetworkInterceptor(LockingInterceptor())
        builder.dns(DnsOverrider(dnsOverrides))

        // autoAuth needs a non-null authController, or the !! throws NullPointerException. The
        // lambda reads the secure host each time it is invoked rather than once here.
        if (autoAuth) {
            builder.addAppInterceptor(
                    AuthErrorInterceptor(authController!!
                    ) { Host.getSecureHost() })
        }

        if (AppConfigOverrides.LoggingOverrides.getRandomNetworkErrors() == true) {
            builder.addNetworkInterceptor(RandomErrorInterceptor())
        }

        if (AppConfigOverrides.getBooleanOverride(AppStrings.pref_config_mock_error_override) == true) {
            builder.addNetworkInterceptor(MockErrorInterceptor())
        }

        // The disaster-recovery interceptor is always added. It needs AppManager.component to
        // implement RestClientComponent, or the cast throws ClassCastException.
        builder.addAppInterceptor(DisasterRecoveryInterceptor((AppManager.component as AppComponent.RestClientComponent).getVendingManager()))
        if (AppConfigOverrides.getBooleanOverride(AppStrings.pref_disaster_overrides_enabled) == true) {
            builder.addAppInterceptor(DisasterOverrideInterceptor())
        }
        // QuerySortInterceptor is the last network interceptor added, after the locking
        // interceptor and the optional error interceptors.
        builder.addNetworkInterceptor(QuerySortInterceptor())

        return builder.build(settings)
    }
}
