/*
 * Loads the fixed "marketing-tiles" group from the playback session and emits each tile as
 * ContentData. The request data passed to fetch is never read, and the source registers no request
 * class. An empty tile group is reported as a DATA_ERROR whose message comes from the injected
 * Dictionary.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.base.AppStrings;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.di.AppComponent;
import app.track.model.StringUtils;

/**
 * Returns {@link ContentData} items for marketing tiles.
 */

public class MarketingTilesSource extends ContentDataSource {

    /**
     * Supplies the localized no-data message used when the marketing group has no items.
     */
    public final Dictionary dictionary;

    public MarketingTilesSource(Dictionary dictionary) {
        super(Type.MARKETING, null);
        this.dictionary = dictionary;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetch(Object requestData) {
        // requestData is ignored; every call fetches the same group.
        return ((AppComponent.RestClientComponent) AppManager.component).getPlaybackSession().fetchTile("marketing-tiles")
                .flatMap(new Func1<AggregatorTileListResponse.Tiles, Observable<Tile>>() {
                    @Override
                    public Observable<Tile> call(AggregatorTileListResponse.Tiles tiles) {
                        // We will only load the marketing tiles once.
                        hasMore = false;
                        // An empty item list ends the stream with an error rather than an empty
                        // completion, so subscribers receive the no-data message through onError.
                        if (StringUtils.isNotEmpty(tiles.tile_items)) {
                            return Observable.from(tiles.tile_items);
                        } else {
                            return Observable.error(new SimpleException(ErrorType.DATA_ERROR,
                                    dictionary.getString(AppStrings.no_data_error)));
                        }
                    }
                })
                .map(new Func1<Tile, ContentData>() {
                    @Override
                    public ContentData call(Tile tile) {
                        return ContentUtils.tileToContentData(tile);
                    }
                });
    }
}
