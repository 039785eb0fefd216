package ui.module.tile;

import android.content.Context;

import rx.Observable;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.vending.VendingManager;

import app.aggregator.tiles2.AggregatorTileSource;
import app.aggregator.tiles.AggregatorTileLoader;

/**
 * Differs from the base loader only in which tile list it requests.
 */
public class FeaturedMusicLoader extends AggregatorTileLoader {

  @Override
  public Observable<AggregatorTileListResponse.Tiles> fetchTiles(Context ctx, AggregatorTileSource source) {
    // Always requests the "featured-music-screen" list through fetchTileListV2; ctx is not used.
    return source.fetchTileListV2("featured-music-screen");
  }

  /**
   * Creates a tile loader for the featured music screen.
   *
   * @param ctx       The context.
   * @param source    The source.
   * @param config    The client config.
   * @param manager   The vending manager.
   */
  public FeaturedMusicLoader(AggregatorTileSource source, Context ctx, ClientConfig config, VendingManager manager) {
    super(source, ctx, config, manager);
  }
}
