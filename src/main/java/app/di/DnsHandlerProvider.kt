/*
 * Dagger factory that asks the application-wide AppManager to create DnsSettings on every get
 * call.
 */
package app.di

import app.base.DnsSettings
import com.symerex.client.connect.core.AppManager
import dagger.internal.Factory

class DnsHandlerProvider(val services: AppServices) : Factory<DnsSettings> {

    override fun get(): DnsSettings {
        val manager = AppManager.getAppContext() as AppManager
        val handler = manager.createDnsHandler()
        // A null handler becomes a NullPointerException rather than a null result.
        return handler ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}
