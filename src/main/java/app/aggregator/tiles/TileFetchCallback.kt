/*
 * Hook for the tile stream. Index 0 logs the fetch start and clears tilesById; any other index
 * only logs completion.
 */
package app.aggregator.tiles

import rx.functions.Action0

class TileFetchCallback(private val index: Int, private val owner: AggregatorTileLoader) : Action0 {

    override fun call() {
        if (index == 0) {
            AggregatorTileLoader.logDebug(owner, "Fetching Tiles")
            owner.tilesById!!.clear()
        } else {
            AggregatorTileLoader.logDebug(owner, "Finished Fetching Tiles")
        }
    }
}
