/*
 * Holds the items of one aggregator tile. The constructor filters and converts the tile's items
 * once. load then expands each shared reference into its fetched details and replaces items with
 * the result. The sectionId, sectionTitle and templateId fields are not read by this class.
 */
package app.sections.impl;

import rx.Completable;
import rx.Observable;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.captions.ReceiverOwner;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.datasource.ContentIdList;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.List;

import rx.internal.util.ScalarSynchronousObservable;

/**
 * A section defined by a single aggregator tile.
 **/
public class AggregatorSection implements Section
{
    public String sectionId;
    public String sectionTitle;
    public String templateId;

    public final AggregatorTileListResponse.Tiles tiles;

    public List<ContentData> items = new ArrayList<>();

    public AggregatorSection(AggregatorTileListResponse.Tiles tiles) {
        this.tiles = tiles;

        List<ContentData> content = new ArrayList<>();
        final long now = TimeUtil.serverNowSeconds();

        // Skips a program whose end time has passed by server time, unless catch-up is enabled for
        // it.
        for (Tile t : tiles.tile_items) {
            boolean past = "program".equalsIgnoreCase(t.ref_type) &&
                    now >= t.end_time &&
                    !t.is_catchup_enabled;

            if (past) { continue; }

            ContentData cd = ContentUtils.tileToContentData(t);

            // Out of home, items marked selected are also dropped, and so are VOD items when
            // out-of-home VOD is disabled.
            if (AppUtils.isUserOutOfHome()) {
                if (cd.selected ||
                        (cd.isVod() && !ReceiverOwner.isVodOohEnabled())
                        ) {
                    // skip selected
                    continue;
                }
            }

            content.add(cd);
        }

        items = content;
    }

    @Override
    public Completable load() {
        // Fails at once when the filtering in the constructor left no items.
        if (!StringUtils.isNotEmpty(items)) {
            return Completable.error(new RuntimeException("Aggregator section has no items. " +
                    "Possibly due to filtering"));
        }

        // concatMap runs one detail request at a time and keeps the original item order. A single
        // shared reference may be replaced by several fetched items.
        Observable<List<ContentData>> loadTask = Observable.from(items)
                .concatMap((ContentData item) -> {
                    // An item is expanded only when it is a shared_ref that has both hinted assets
                    // and children. Any other item passes through unchanged.
                    if (!"shared_ref".equals(item.refType) ||
                            !StringUtils.isNotEmpty(item.getHintedAssets()) ||
                            !StringUtils.isNotEmpty(item.getChildren())) {
                        return ScalarSynchronousObservable.create(item);
                    }

                    // a shared ref is expanded by fetching its details
                    String parentId = item.contentId;

                    ContentDataSource<?> ds = ContentUtils.createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS);

                    return ds.request(new ContentIdList(parentId));
                })
                .toList()
                .doOnNext(ls -> { items = ls; });

        // Nothing is cached, so each subscription runs the requests again, starting from the
        // current items.
        return Completable.fromObservable(loadTask);
    }

    @Override
    public String toString() {
        return TextBuilders.newBuilderOf("Aggregator Section = ")
                .append(tiles.tile_name).toString();
    }
}
