/*
 * Reuses the aggregator tile loader unchanged, except for which tile list it requests. The
 * constructor passes every dependency straight to the parent.
 */
package app.ui.featured;

import android.content.Context;

import rx.Observable;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.vending.VendingManager;

import app.aggregator.tiles.AggregatorTileLoader;
import app.aggregator.tiles2.AggregatorTileSource;

// Loads the tiles of the Spanish featured screen.
public class SpanishFeaturedLoader extends AggregatorTileLoader {
    public SpanishFeaturedLoader(AggregatorTileSource tileSource, Context context,
                                 ClientConfig config, VendingManager vendingManager) {
        super(tileSource, context, config, vendingManager);
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> fetchTiles(Context context, AggregatorTileSource tileSource) {
        // The fixed screen key alone selects the list, which is fetched through the source's
        // second-version tile list call.
        return tileSource.fetchTileListV2("featured-spanish-screen");
    }
}
