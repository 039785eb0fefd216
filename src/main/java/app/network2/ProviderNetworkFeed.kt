/*
 * Supplies the featured tiles for one provider network and labels the resulting sections with the
 * network id.
 */
package app.network2

import android.content.Context
import app.aggregator.tiles2.AggregatorTileSource
import app.content.AppUtils
import app.content.ConfigParamsBuilder
import app.aggregator.tiles.AggregatorTileLoader
import d.a.a.a.b.tiles.TileSection
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import rx.Observable

class ProviderNetworkFeed (aggregatorModel: AggregatorTileSource, context: Context, val networkId: String)
    : AggregatorTileLoader(aggregatorModel, context) {
    override fun fetchTiles(context: Context, aggregatorModel: AggregatorTileSource): Observable<AggregatorTileListResponse.Tiles> {
        val tiles : Observable<AggregatorTileListResponse.Tiles>
        // An empty network id returns an empty stream without any request.
        if (networkId.isEmpty()) {
            tiles = Observable.empty()
        } else {
            val params = ConfigParamsBuilder()
            // provider_networks is written twice, once into encodedParams and once through put.
            params.encodedParams.put("provider_networks", networkId)
            params.put("provider_networks", networkId)
            // fetchTileListPages adds paging and default parameters to this same builder; the tile
            // list id depends on whether enhanced recommendations are supported.
            tiles = aggregatorModel.fetchTileListPages(
                    if (AppUtils.supportsEnhancedRecommendations()) "featured-network-screen-v2" else "featured-network-screen",
                    params
            )
        }
        return tiles
    }

    override fun fetchModules(vararg groupFilters: String): Observable<TileSection?> {
        val modules = super.fetchModules(*groupFilters)
                .map { m ->
                    if (m != null) {
                        // Null sections pass through unchanged.
                        m.sectionTitle = networkId
                    }
                    m
                }
        return modules
    }
}
