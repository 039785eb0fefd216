package app.offers

import app.offer.model.RawOffer
import com.symerex.client.connect.core.aggregator.rest.Tile
import rx.functions.Func1

object TileToItem: Func1<Any, RawOffer> {
    override fun call(obj: Any): RawOffer {
        // Input that isn't a Tile throws ClassCastException. Position comes from the tile's
        // display position.
        val tile = obj as Tile
        return RawOffer(
            offerId = tile.ref_id,
            thumbnailId = tile.thumbnail_id,
            thumbnailList = tile.thumbnail_format_list,
            position = tile.display_position)
    }
}
