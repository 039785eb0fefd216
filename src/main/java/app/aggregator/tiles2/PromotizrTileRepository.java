/*
 * Fetches aggregator tiles from the promotizr endpoints of AggregatorAPI and sends the client id
 * given at construction with every request. All the tile-list overloads lead into
 * fetchTileList(String, ConfigParamsBuilder). That method rejects an empty response with a data
 * error. Otherwise it rewrites each tile name through the Dictionary and emits the tiles one at a
 * time. Promoted items and single tiles come straight from the API, while shop offers are reduced
 * to the first response's tile items.
 */
package app.aggregator.tiles2;

import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse.Tiles;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.MobiRestConnector;

import app.R;
import app.content.ConfigParamsBuilder;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;

import java.util.List;

import rx.Observable;

/**
 * This {@link AggregatorTileSource} uses the promotizr service to fetch promotized aggregator tiles.
 */
public class PromotizrTileRepository implements AggregatorTileSource {

    public AggregatorAPI api;
    /**
     * Sent as the client id on every promotizr call; TileRepositorySelector passes the promotizr
     * group here.
     */
    public String clientId;

    public PromotizrTileRepository(AggregatorAPI api, String clientId) {
        this.api = api;
        this.clientId = clientId;
    }

    public Observable<Tiles> fetchTileList(String tileGroupId, ConfigParamsBuilder featureFlags) {
        // A null builder fails here before any request is built; the single-argument overloads
        // always pass a fresh empty builder.
        StringUtils.checkNotNull(featureFlags, "featureFlags");
        // tile names are translated using an "aggregator_" key derived from the original name
        return api.getPromotizrTileListV2(MobiRestConnector.CACHE_TIME_DEFAULT, tileGroupId, clientId, featureFlags.toConfigMap())
                .flatMap(tileGroupResponse -> {
                    // Emptiness is judged by StringUtils.isEmpty; such a response becomes a
                    // DATA_ERROR carrying the translated no-data text instead of an empty stream.
                    if (StringUtils.isEmpty(tileGroupResponse.tiles)) {
                        return Observable.error(new SimpleException(ErrorType.DATA_ERROR, Dictionary.getInstance().translate(R.string.no_data_error)));
                    } else {
                        for (Tiles currentTiles : tileGroupResponse.tiles) {
                            String tileName = currentTiles.tile_name;
                            // Example: "Top Movies!" lowercases to "top movies!", and every
                            // character outside A-Z, a-z and 0-9 becomes an underscore, giving the
                            // key "aggregator_top_movies_".
                            StringBuilder tileId = new StringBuilder("aggregator_")
                                    .append(tileName.toLowerCase().replaceAll("[^A-Za-z0-9]", "_"));

                            // The Tiles objects from the response are changed in place, so
                            // subscribers see the translated name rather than the server's; the
                            // original name is passed as the second translate argument.
                            currentTiles.tile_name = Dictionary.getInstance().translate(tileId.toString(), tileName);
                        }

                        // Emits each Tiles separately rather than the list, so one response gives
                        // several onNext calls.
                        return Observable.from(tileGroupResponse.tiles);
                    }
                });
    }

    @Override
    public Observable<Tiles> fetchPromotedItems(String tileListId) {
        // Unlike the list calls, promoted items and single tiles send encoded device parameters
        // instead of the feature-flag config map.
        return api.getPromotizrPromotedItems(MobiRestConnector.CACHE_TIME_DEFAULT, tileListId, clientId, AppUtils.getEncodedDeviceParams());
    }

    @Override
    public Observable<Tiles> fetchTileListV2(String tileListId) {
        return fetchTileList(tileListId, new ConfigParamsBuilder());
    }

    @Override
    public Observable<Tiles> fetchTileList(String tileListId) {
        return fetchTileList(tileListId, new ConfigParamsBuilder());
    }

    @Override
    public Observable<Tiles> fetchTile(String tileGroupId) {
        return api.getPromotizrTile(tileGroupId, clientId, AppUtils.getEncodedDeviceParams());
    }

    @Override
    public Observable<List<Tile>> fetchShopOffers() {
        // Asks for the fixed "shop-offers" tile and emits its tile_items only when they are
        // non-empty; first() then keeps one list, and in RxJava 1 an empty source makes first()
        // signal NoSuchElementException instead of completing.
        return api
                .getPromotizrTile("shop-offers", clientId, AppUtils.getEncodedDeviceParams())
                .flatMap(tileGroupResponse -> !StringUtils.isEmpty(tileGroupResponse.tile_items) ? Observable.just(tileGroupResponse.tile_items) : Observable.<List<Tile>>empty())
                .first();
    }

    @Override
    public Observable<Tiles> fetchTileListPages(String tileListId, ConfigParamsBuilder configParams) {
        return fetchTileList(tileListId, configParams);
    }
}
