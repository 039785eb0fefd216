/*
 * Turns aggregator tile responses into a stream of ContentData, choosing how to fetch by the
 * request type of the AggregatorRequest passed to fetch. A lookup by id reads one tile group and
 * flattens its items. Featured and by-name requests both read the whole "featured-screen" tile
 * list. They then either emit every usable group with a header row, or pick one group by name.
 * Each path that fetches data clears the inherited hasMore flag, so a request yields a single
 * page. Types not handled end in an error stream, while TILE_LIST throws at once.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.content.util.ContentUtils;
import app.di.AppComponent;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns {@link ContentData} items for tiles in the Aggregator.
 */

public class AggregatorTileSource extends ContentDataSource {

    /**
     * Registers as the AGGREGATOR_LIST source and declares AggregatorRequest as the request data
     * class, which fetch casts to.
     */
    public AggregatorTileSource() {
        super(Type.AGGREGATOR_LIST, AggregatorRequest.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable fetch(Object requestData) {
        // The cast throws ClassCastException for any other request object; the type read here
        // picks the branch below and is captured by the inner functions.
        final AggregatorRequest request = (AggregatorRequest) requestData;
        final Constants.AggregatorRequestType type = request.getRequestType();
        if (type == Constants.AggregatorRequestType.TILE_BY_ID) {
            // Set before the fetch starts, so a single-tile lookup never reports a second page.
            hasMore = false;
            String id = request.getTileIdentifier();
            // Emits each item of the fetched group in response order, each converted by
            // ContentUtils.tileToContentData; a group with an empty item list completes without
            // items.
            return ((AppComponent.RestClientComponent) AppManager.component).getPlaybackSession()
                    .fetchTile(id)
                    .flatMap(new Func1<AggregatorTileListResponse.Tiles, Observable<Tile>>() {
                        @Override
                        public Observable<Tile> call(AggregatorTileListResponse.Tiles tiles) {
                            return Observable.from(tiles.tile_items);
                        }
                    })
                    .map(new Func1<Tile, ContentData>() {
                        @Override
                        public ContentData call(Tile tile) {
                            return ContentUtils.tileToContentData(tile);
                        }
                    });
        } else if (type == Constants.AggregatorRequestType.TILE_LIST) {
            // Thrown synchronously from fetch instead of returned as an error stream, so the
            // caller gets it before any subscription.
            throw new IllegalArgumentException("Arbitrary TILE LIST Unsupported. Currently only mobile featured screen is supported.");
        } else if (type == Constants.AggregatorRequestType.FEATURED || type == Constants.AggregatorRequestType.TILE_BY_NAME) {
            // toList gathers every group of the featured screen into one list, so nothing is
            // emitted until the list fetch completes and the filtering below sees the whole screen
            // at once.
            return ((AppComponent.RestClientComponent) AppManager.component).getPlaybackSession().fetchTileList("featured-screen")
                    .toList()
                    .flatMap(new Func1<List<AggregatorTileListResponse.Tiles>, Observable<ContentData>>() {
                        @Override
                        public Observable<ContentData> call(List<AggregatorTileListResponse.Tiles> tileList) {
                            hasMore = false;
                            if(type == Constants.AggregatorRequestType.FEATURED) {
                                return Observable.from(tileList)
                                        .filter(new Func1<AggregatorTileListResponse.Tiles, Boolean>() {
                                            @Override
                                            public Boolean call(AggregatorTileListResponse.Tiles tiles) {
                                                // By operator precedence this reads as TILE_LIST ||
                                                // (name is not "Marketing Tiles" && items not
                                                // empty), so groups named exactly "Marketing Tiles"
                                                // (case-sensitive) or without items are dropped.
                                                return (request.getRequestType() == Constants.AggregatorRequestType.TILE_LIST) || !tiles.tile_name.equals("Marketing Tiles") && StringUtils.isNotEmpty(tiles.tile_items);
                                            }
                                        })
                                        .flatMap(new Func1<AggregatorTileListResponse.Tiles, Observable<ContentData>>() {
                                            @Override
                                            public Observable<ContentData> call(AggregatorTileListResponse.Tiles tiles) {
                                                // Each kept group becomes a header row followed by
                                                // its tiles, giving header, items, header, items for
                                                // successive groups.
                                                return convertTiles(tiles);
                                            }
                                        });
                            } else if(type == Constants.AggregatorRequestType.TILE_BY_NAME) {
                                return Observable.from(tileList)
                                        // If the name matches, we pass it along.
                                        .filter(new Func1<AggregatorTileListResponse.Tiles, Boolean>() {
                                            @Override
                                            public Boolean call(AggregatorTileListResponse.Tiles tiles) {
                                                // Names compare case-insensitively, so a request for
                                                // "movies" matches a group named "Movies".
                                                return tiles.tile_name.equalsIgnoreCase(request.getTileIdentifier());
                                            }
                                        })
                                        // Either it did exist, or it didn't.
                                        .firstOrDefault(null)
                                        .flatMap(new Func1<AggregatorTileListResponse.Tiles, Observable<Tile>>() {
                                            @Override
                                            public Observable<Tile> call(AggregatorTileListResponse.Tiles tiles) {
                                                // If there are no items to map to tiles, we return an error.
                                                return tiles != null && !StringUtils.isEmpty(tiles.tile_items) ?
                                                    // If it does exist and is valid, pass along the items...
                                                    Observable.from(tiles.tile_items) :
                                                        // If it does not exist or is invalid, kill the stream with an error.
                                                        Observable.<Tile>error(new SimpleException(ErrorType.DATA_ERROR, ""));
                                            }
                                        })
                                        .map(new Func1<Tile, ContentData>() {
                                            @Override
                                            public ContentData call(Tile tile) {
                                                return ContentUtils.tileToContentData(tile);
                                            }
                                        });
                            } else {
                                Exception exception = new SimpleException(ErrorType.DATA_ERROR, "Incorrect request type!");
                                return Observable.error(exception);
                            }
                        }
                    });
        }
        // Reached for any type not handled above, including a null request type; unlike the
        // TILE_LIST case, the failure comes back as an error stream.
        Exception exception = new SimpleException("RequestData does not have correct type!");
        return Observable.error(exception);
    }

    /**
     * Builds the rows for one group eagerly: a header from the group name with a null second
     * argument, then one row per tile in list order, so a group with three tiles emits four items.
     */
    public final Observable<ContentData> convertTiles(AggregatorTileListResponse.Tiles tiles){
        ArrayList<ContentData> datas = new ArrayList<>();
        datas.add(ContentUtils.createHeader(tiles.tile_name, (String) null));
        for(Tile tile : tiles.tile_items){
            datas.add(ContentUtils.tileToContentData(tile));
        }
        return Observable.from(datas);
    }
}
