/*
 * Creates a ClientConfigManager and, on construction, loads its config values only when none are
 * loaded yet.
 */
package app.di

import android.content.Context
import app.clientconfig.ClientConfigManager

open class AppServices(@JvmField val appContext: Context) {
    @JvmField val metadataCache = ClientConfigManager()

    init {
        if (metadataCache.configValues.isEmpty()) {
            metadataCache.configValues = metadataCache.loadConfig(appContext, true)
        }
    }
}
