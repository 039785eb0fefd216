/*
 * Declares the tile fetch operations used by the network loaders, with AggregatorTileRepository as
 * the implementation shown; all but fetchShopOffers emit Tiles entries.
 */
package app.aggregator.tiles2

import app.content.ConfigParamsBuilder
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import rx.Observable

interface AggregatorTileSource {
    fun fetchShopOffers(): Observable<List<Tile>>
    fun fetchTile(tileId: String): Observable<AggregatorTileListResponse.Tiles>
    fun fetchTileList(tileListId: String): Observable<AggregatorTileListResponse.Tiles>
    fun fetchPromotedItems(offerId: String): Observable<AggregatorTileListResponse.Tiles>
    fun fetchTileListV2(tileListId: String): Observable<AggregatorTileListResponse.Tiles>
    /**
     * In the repository, params is changed in place across pages.
     */
    fun fetchTileListPages(tileListId: String, params: ConfigParamsBuilder): Observable<AggregatorTileListResponse.Tiles>
}
