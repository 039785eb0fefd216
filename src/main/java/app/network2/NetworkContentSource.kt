/*
 * Loads the tile sections and the network record for one provider network identified by
 * networkRefId.
 */
package app.network2

import android.content.Context
import app.aggregator.tiles2.AggregatorTileSource
import app.aggregator.tiles.ModuleLoader
import d.a.a.a.b.tiles.TileSection
import app.content.util.ContentUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import rx.Observable
import rx.Single

open class NetworkContentSource (aggregatorModel: AggregatorTileSource, context: Context, val networkRefId: String)
    : ModuleLoader {
    val feed = ProviderNetworkFeed(aggregatorModel, context, networkRefId)
    override fun loadModules(vararg groupFilters: String): Observable<TileSection> {
        // Delegates to ProviderNetworkFeed, which requests the network's featured tile list.
        val loadModules = feed.loadModules(*groupFilters)
        return loadModules
    }

    val networkContent: Single<ContentData>
        get() {
            // Each read of networkContent builds a new Single that fetches only this network,
            // keeps the first result and converts it to ContentData.
            val networkContent = AppManager.coreManager.statsTracker.fetchNetworks(arrayListOf(networkRefId))
                    .map(NetworkRepository::getFirstNetwork)
                    .map { n -> ContentUtils.networkToContentData(n) }
            return networkContent
        }
}
