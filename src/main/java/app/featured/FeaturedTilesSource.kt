/*
 * Fetches the featured screen's tiles for a comma-separated list of offer ids, widened with owned
 * SKUs when unsubscribed content is hidden.
 */
package app.featured

import android.content.Context
import app.aggregator.tiles.AggregatorTileLoader
import app.aggregator.tiles2.AggregatorTileSource
import app.content.AppUtils
import app.content.ConfigParamsBuilder
import app.content.VendingSkus
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import rx.Observable

internal class FeaturedTilesSource(aggregatorModel: AggregatorTileSource, context: Context,
                                   val offerIds: String) :

        AggregatorTileLoader(aggregatorModel, context) {

    override fun fetchTiles(context: Context, aggregatorModel: AggregatorTileSource):
                                                    Observable<AggregatorTileListResponse.Tiles> {
        // An empty id string yields an empty stream, and no request is made.
        return if (offerIds.isEmpty()) {
            Observable.empty()
        } else {
            val params = ConfigParamsBuilder()
            // Otherwise owned SKUs are appended without removing duplicates, so "a,b" with owned
            // SKU "b" becomes "a,b,b".
            val offerIds: String = if (AppUtils.showsUnsubscribedContent()) {
                offerIds
            } else {
                val ownedSkus = VendingSkus.getOwnedSkus()
                (offerIds.split(",") + ownedSkus).joinToString(",")
            }
            params.putParam("offer_ids", offerIds)
            // The screen id passed to the tile source depends on whether enhanced recommendations
            // are supported.
            aggregatorModel.fetchTileListPages(when {
                AppUtils.supportsEnhancedRecommendations() -> "featured-service-screen-v2"
                else -> "featured-service-screen"
            }, params)
        }
    }
}
