/*
 * Chains two sources. A RecentlyWatchedDataSource query finds the first recently watched item,
 * which may be swapped for its series, and a RelatedContentSource then fetches content related to
 * that item. The IdNamePair request selects a category by id and may add its name to the related
 * query. Paging, availability and page size are delegated to the inner sources. The item used most
 * recently is kept in lastContent.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Func1;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import app.content.AppUtils;
import app.content.QueryParams;
import app.content2.RelatedContentFetcher;
import app.content2.SeriesSource;
import d.a.a.recents.RecentsQuery;
import app.track.model.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Combines two data sources. First the user's most recently watched item is found, then the
 * content related to that item is requested.
 */

public class RecentsRelatedSource extends ContentDataSource {

    public ContentDataSource<?> searchSource;
    public ContentDataSource<?> relatedSource;

    /**
     * Set each time a fetch reaches the related step; it keeps the previous fetch's item if the
     * recents query emits nothing.
     */
    public ContentData lastContent;

    public RecentsRelatedSource(AuthController authController) {
        super(Type.RELATED_TO_RECENTS, IdNamePair.class);
        searchSource = new RecentlyWatchedDataSource(true);
        relatedSource = new RelatedContentSource(authController);
    }

    @Override
    public Observable fetch(Object requestData) {
        final IdNamePair pair = (IdNamePair) requestData;
        String category = null;
        List<String> refTypes = AppUtils.supportsEnhancedRecommendations()
                ? Arrays.asList(new String[]{"vod", "program", "recording"})
                : Arrays.asList(new String[]{"vod"});
        // Ids 1, 2 and 3 map to movies, the TV category and the sports category; any other id
        // leaves category null.
        int id = pair.getId();
        if (id == 1) {
            category = "movies";
        } else if (id == 2) {
            category = Constants.TV_CATEGORY;
        } else if (id == 3) {
            category = Constants.SPORTS_CATEGORY;
        }
        // The HashSet drops duplicates, and the joined order follows the set's iteration rather
        // than the list order; since refTypes always has at least one entry, the set is never
        // empty and refIds is always set.
        HashSet<String> refTypeSet = new HashSet<>();
        RecentsQuery query = new RecentsQuery();
        query.refType = category;
        refTypeSet.addAll(refTypes);
        query.completed = Boolean.TRUE.toString();
        // Up to 15 recents are requested, but take(1) below uses only the first one emitted.
        query.limit = 15;
        query.excludeCompleted = true;
        if (!refTypeSet.isEmpty()) {
            query.refIds = StringUtils.join(refTypeSet, ",");
        }
        // Fetch the user's most recently watched program.
        return searchSource.request(query)
                .take(1)
                .flatMap(new Func1<ContentData, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(final ContentData item) {
                        // If the item has a series ID, try to load it as a series...
                        if(StringUtils.isTextNotEmpty(item.seriesId) && !"series".equalsIgnoreCase(item.refType)
                                && AppUtils.supportsEnhancedRecommendations()) {
                            // The series lookup replaces the watched item, so related content is
                            // then requested for the whole series rather than the single episode.
                            return SeriesSource.fetchSeries(item.seriesId).toObservable();
                        }
                        return Observable.just(item);
                    }
                })
                .flatMap(new Func1<ContentData, Observable<ContentData>>() {
                    @Override
                    public Observable<ContentData> call(ContentData item) {
                        lastContent = item;
                        final String title = pair.getName();
                        // Request the content related to the item.
                        final QueryParams args = new RelatedContentFetcher().buildRequest(item, false);
                        // When no related request can be built for the item, the stream completes
                        // empty instead of failing.
                        if (args == null) {
                            return Observable.empty();
                        }
                        // The pair's name is merged into the related query only when enhanced
                        // recommendations are supported.
                        if (StringUtils.isTextNotEmpty(title) && AppUtils.supportsEnhancedRecommendations()) {
                            args.parseQuery(title);
                        }
                        return relatedSource.request(args);
                    }
                });
    }

    @Override
    public boolean hasMore() {
        // Paging follows the related step only, because the recents step always contributes a
        // single item.
        return relatedSource.hasMore();
    }

    @Override
    public boolean isAvailable() {
        return searchSource.isAvailable() || relatedSource.isAvailable();
    }

    @Override
    public void setPageSize(int numberOfItems) {
        // Keeps this source and the related source on the same page size, so related pages match
        // what the caller asked for.
        this.pageSize = numberOfItems;
        relatedSource.setPageSize(numberOfItems);
    }
}
