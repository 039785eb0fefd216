/*
 * Builds the client configuration by layering JSON sources into one insertion-ordered map, with
 * later sources merged over earlier ones: the bundled base asset, then defaults, then the flavored
 * asset, and optionally local overrides. ConfigFetchCallback pushes the manager to configSubject
 * after each successful fetch.
 */
package app.clientconfig

import android.content.Context
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import rx.subjects.PublishSubject

/**
 * Client config manager that supports setting overrides
 */
class ClientConfigManager : ClientConfig() {

    val configSubject = PublishSubject.create<ClientConfig>()

    fun loadConfig(context: Context, withOverrides: Boolean): MutableMap<String,Any> {
        val clientConfig = LinkedHashMap<String,Any>()
        // read from client_config.json
        val baseConfig = CollectionUtils.readJsonAsset(context, "client_config.json")
        ConfigMerger.merge(clientConfig, baseConfig)
        // This runs after the base merge and before the flavor merge, so flavor and override
        // values are merged on top of whatever it sets.
        ClientConfigDefaults.ensureDefaults(clientConfig)
        // read from flavored_client_config.json, merged over the base config
        var flavorConfig = CollectionUtils.readJsonAsset(context, "flavored_client_config.json")
        ConfigMerger.merge(clientConfig, flavorConfig)
        if (withOverrides) {
            // merge any overrides when present
            flavorConfig = CollectionUtils.readLocalOverrides(context)
            // Overrides are merged only when present and non-empty; otherwise the base-plus-flavor
            // map is returned as it is.
            if(flavorConfig != null && flavorConfig.length() != 0) {
                ConfigMerger.merge(clientConfig, flavorConfig)
            }
        }
        return clientConfig
    }
}
