/*
 * Home screen module source. The title comes from the client dictionary's home menu string, the
 * subtitle is the fixed text Home, and module loading goes to a featured tile loader built from
 * the aggregator tile source and the context.
 */
package d.a.a.a.a.home

import android.content.Context
import app.aggregator.tiles2.AggregatorTileSource
import d.a.a.a.b.tiles.TileSection
import app.aggregator.tiles.FeaturedTileLoader as FeaturedTilesLoader
import app.content.dictionary.Dictionary as ClientDictionary
import app.tv.R
import app.detail.model.DetailMetadata
import rx.Observable

class HomeContentSource(aggregatorModel: AggregatorTileSource, context: Context) : DetailMetadata {

    private val model: FeaturedTilesLoader = FeaturedTilesLoader(aggregatorModel, context)

    override val title: String get() = ClientDictionary.getInstance().getString(R.string.menu_home_text)
    override val subtitle: String get() = "Home"

    public override fun loadModules(vararg sections: String?): Observable<TileSection?> {
        return model.loadModules(*sections)
    }
}
