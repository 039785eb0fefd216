/*
 * Converts a shop Tile into a RawOffer, carrying over its reference id and thumbnail data, with
 * the display position widened to Long.
 */
package app.offers

import app.offer.model.RawOffer
import com.symerex.client.connect.core.aggregator.rest.Tile
import rx.functions.Func1

object TileToItem: Func1<Any, RawOffer> {
    override fun call(obj: Any): RawOffer {
        val tile = obj as Tile
        return RawOffer(
            offerId = tile.ref_id,
            thumbnailId = tile.thumbnail_id,
            thumbnailFormats = tile.thumbnail_format_list,
            displayPosition = tile.display_position.toLong())
    }
}
