/*
 * Reads a tile's name and its comma-separated offer ids from extended properties; a missing
 * property becomes an empty string.
 */
package app.aggregator

import app.track.model.CollectionUtils
import com.symerex.client.connect.core.aggregator.rest.Tile

class TileSummary(tile: Tile) {
    val name: String
    val offerIds: List<String>

    init {
        name = tile.getExtendedProperty("name") ?: ""
        val description = tile.getExtendedProperty("description")
        val offerString = tile.getExtendedProperty("offer_ids")
        val offers = offerString ?: ""
        this.offerIds = CollectionUtils.csvToList(offers)
    }
}
