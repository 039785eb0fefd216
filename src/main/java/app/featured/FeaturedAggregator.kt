/*
 * Exposes featured tiles as a module loader by handing every loadModules call to an internal
 * FeaturedTilesSource built with the same offer ids.
 */
package app.featured

import android.content.Context
import app.aggregator.tiles.ModuleLoader
import app.aggregator.tiles2.AggregatorTileSource

/**
 * Module loading wrapper around [FeaturedTilesSource]
 */
open class FeaturedAggregator(aggregatorModel: AggregatorTileSource, context: Context, private val offerIds: String)
    : ModuleLoader {

    private val tilesSource = FeaturedTilesSource(aggregatorModel, context, offerIds)

    override fun loadModules(vararg sections: String) = tilesSource.loadModules(*sections)
}
