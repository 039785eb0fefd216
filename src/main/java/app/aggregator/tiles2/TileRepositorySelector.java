/*
 * Chooses once, at construction, which AggregatorTileSource serves tile requests, then forwards
 * every call to it unchanged. The choice comes from app config overrides: the promotizr repository
 * when the boolean override is true, otherwise an AggregatorTileRepository. The promotizr
 * repository is built either way, using the promotizr group setting, or the bundled default, as
 * its client id.
 */
package app.aggregator.tiles2;

import android.content.Context;

import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;

import app.R;
import app.content.ConfigParamsBuilder;
import app.settings.AppConfigOverrides;
import app.track.model.StringUtils;

import java.util.List;

import rx.Observable;

public class TileRepositorySelector implements AggregatorTileSource {

    /**
     * Always created, even when delegate is the aggregator repository.
     */
    public final PromotizrTileRepository promotizrRepository;
    /**
     * Set in the constructor; every fetch method below only forwards to it.
     */
    public AggregatorTileSource delegate;

    public TileRepositorySelector(Context context, AggregatorAPI aggregatorAPI) {
        // Falls back to the bundled default promotizr group when no override is set.
        boolean usePromotizr = (Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(R.string.pref_config_promotizr)));
        String promotizrGroup = AppConfigOverrides.PromotizrOverrides.getPromotizrSetting();
        if (StringUtils.isEmpty(promotizrGroup))
            promotizrGroup = context.getString(R.string.pref_promotizr_default);

        promotizrRepository = new PromotizrTileRepository(aggregatorAPI, promotizrGroup);
        // A missing override counts as false, since Boolean.TRUE.equals only matches a stored
        // true, so the aggregator repository is the default.
        delegate = usePromotizr ? promotizrRepository : new AggregatorTileRepository(aggregatorAPI);
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> fetchTile(String tileGroupId) {
        return delegate.fetchTile(tileGroupId);
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> fetchTileList(String tileListId) {
        return delegate.fetchTileList(tileListId);
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> fetchPromotedItems(String promotionId) {
        return delegate.fetchPromotedItems(promotionId);
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> fetchTileListV2(String tileListId) {
        return delegate.fetchTileListV2(tileListId);
    }

    @Override
    public Observable<List<Tile>> fetchShopOffers() {
        return delegate.fetchShopOffers();
    }

    @Override
    public Observable<AggregatorTileListResponse.Tiles> fetchTileListPages(String tileListId, ConfigParamsBuilder configParams) {
        return delegate.fetchTileListPages(tileListId, configParams);
    }
}
