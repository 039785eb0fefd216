/*
 * Logs a section load failure at ERROR level with the tile's name, query and error message, then
 * returns an empty stream, so the failed tile adds no section and the other tiles keep loading.
 */
package app.aggregator.tiles

import app.sections.impl.Section
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.log.event.EventConstants
import rx.Observable
import rx.functions.Func1

class TileErrorHandler(private val tiles: AggregatorTileListResponse.Tiles) : Func1<Throwable, Observable<Section>>
{
    override fun call(t: Throwable): Observable<Section> {
        RemoteLogHub.getInstance().log(AggregatorTileLoader.tag, EventConstants.LogLevel.ERROR, "Error Loading: %s query: %s error: %s",
                tiles.tile_name, tiles.tile_query, t.localizedMessage)
        return Observable.empty()
    }
}
