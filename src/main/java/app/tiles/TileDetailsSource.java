/*
 * Loads the content of one aggregator tile by its ID. It then refetches VOD details for episode
 * items that lack a subtitle. The aggregator response is gathered into one list and passed through
 * onTilesLoaded. If no items qualify, or the list is empty, that list comes back unchanged.
 * Otherwise the VOD source is queried for the qualifying IDs. If that query fails,
 * FallbackListFunc logs the error and returns the original items.
 */
package app.tiles;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.internal.util.ScalarSynchronousObservable;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.aggregator.tiles.Loadable;
import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TileDetailsSource implements Loadable<List<ContentData>> {

    public final String tileId;

    public TileDetailsSource(String tileId) {
        this.tileId = tileId;
    }

    @Override
    public Single<List<ContentData>> load() {
        // flatMap on the one collected list yields one emission, which toSingle requires.
        return ContentUtils.createDataSource(ContentDataSource.Type.AGGREGATOR_LIST)
                .request(new AggregatorRequest(Constants.AggregatorRequestType.TILE_BY_ID, tileId))
                .toList()
                .flatMap(this::onTilesLoaded)
                .toSingle();
    }

    public Observable<List<ContentData>> onTilesLoaded(List<ContentData> items) {
        Observable<List<ContentData>> ret;

        ret = getList(items);

        return ret;
    }

    private Observable<List<ContentData>> getList(final List<ContentData> items) {
        Observable<List<ContentData>> ret;

        // An empty list, as StringUtils.isEmpty reports it, is passed straight through without any
        // VOD request.
        if (StringUtils.isEmpty((Collection) items)) {
            ret = ScalarSynchronousObservable.create(items);
        } else {

            // VOD episodes without a subtitle get their details fetched again.
            final Map<String, ContentData> details = new LinkedHashMap<>();
            // Items qualify only when refType is "vod" in any case, contentType is EPISODE and the
            // subtitle is empty text. They are keyed by contentId in insertion order, and a
            // repeated ID keeps the last item.
            for (final ContentData item : items) {
                if ("vod".equalsIgnoreCase(item.refType)
                        && ContentData.ContentType.EPISODE == item.contentType
                        && StringUtils.isEmptyText(item.getSubtitle())) {
                    details.put(item.contentId, item);
                }
            }

            List<String> ids = new ArrayList<>();
            ids.addAll(details.keySet());

            if (StringUtils.isNotEmpty((Collection<String>) ids)) {
                // The IDs are joined with commas, so "a" and "b" become "a,b". Responses whose IDs
                // were not asked for are filtered out. Each kept response replaces its entry in
                // the map. The emitted list holds only the fetched responses, not the other tile
                // items.
                ret = ContentUtils.createDataSource(ContentDataSource.Type.VOD)
                        .request(StringUtils.join((Collection) ids, (CharSequence) ","))
                        .filter(c -> details.containsKey(c.contentId))
                        .doOnNext((Action1<ContentData>) response -> details.put(response.contentId, response))
                        .toList()
                        .onErrorReturn(new FallbackListFunc(items));
            } else {
                ret = ScalarSynchronousObservable.create(items);
            }
        }

        return ret;
    }

    /**
     * Logs under the tag "AggregatorTileModel" at ERROR level and returns the same list it was
     * given, so callers can use it as a fallback value.
     */
    public static List logFetchError(List items, Throwable t) {
        RemoteLogHub appLogger = RemoteLogHub.getInstance();
        String message = TextBuilders.appendThrowableMessage(t, TextBuilders.newBuilderOf("Error fetching details! Error:"));

        appLogger.log("AggregatorTileModel", EventConstants.LogLevel.ERROR, message);
        return items;
    }
}
