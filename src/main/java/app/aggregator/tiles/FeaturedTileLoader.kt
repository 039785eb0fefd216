/*
 * Loads the featured screen tiles. The tile list name depends on two AppUtils checks: out of home
 * selects the "outofhome-" variant, and enhanced recommendations support adds the "-v2" suffix.
 */
package app.aggregator.tiles

import android.content.Context
import app.content.AppUtils
import app.aggregator.tiles2.AggregatorTileSource
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import rx.Observable

class FeaturedTileLoader(aggregatorModel: AggregatorTileSource, context: Context) :
        AggregatorTileLoader(aggregatorModel, context) {

    override fun fetchTiles(context: Context, aggregatorModel: AggregatorTileSource): Observable<AggregatorTileListResponse.Tiles> {
        return aggregatorModel.fetchTileList(
                if (AppUtils.isUserOutOfHome()) {
                    if (AppUtils.supportsEnhancedRecommendations()) "outofhome-featured-screen-v2" else "outofhome-featured-screen"
                } else {
                    if (AppUtils.supportsEnhancedRecommendations()) "featured-screen-v2" else "featured-screen"
                })
    }
}
