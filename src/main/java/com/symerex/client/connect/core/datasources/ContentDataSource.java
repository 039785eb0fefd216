package com.symerex.client.connect.core.datasources;

import rx.functions.Action1;
import rx.Observable;

import com.symerex.client.connect.core.ui.alert.SimpleException;

/**
 * ContentDataSource defines a source of content that can be used to fetch a stream of content data
 * (i.e. ContentData) monadically. Conceptually, a list of content data can be requested through the
 * `request` method, which could be anything from a literal http call to a much simpler operation.
 *
 * @param <RD> The request data type associated with the data source.
 */

public abstract class ContentDataSource<RD> {

    public final Type type;
    public int pageSize;
    public int pageCount;
    public boolean hasMore;
    public boolean loading;
    public Class<RD> requestClass;

    /**
     * ContentDataSource's constructor
     *
     * @param type type of the ContentDataSource
     * @param requestClass RD extended class
     */
    public ContentDataSource(Type type, Class<RD> requestClass){
        // pageSize defaults to 100 and pageCount to 0; request raises pageCount.
        this.type = type;
        pageSize = 100;
        hasMore = true;
        loading = false;
        this.requestClass = requestClass;
    }

    /**
     * Resets dataSource to it's default state
     */
    public void reset() {
        // Leaves pageSize and loading unchanged.
        pageCount  = 0;
        hasMore = true;
    }

    /**
     * A http request call in the format of a monadic operation
     * @param requestData arbitrary call parameters
     * @return content data stream
     */
    public final Observable<ContentData> request(Object requestData) {
        // loading is set before the type check, so the mismatch path clears it itself, and fetch
        // is never called for it. A null requestClass skips the check. With a non-null
        // requestClass, a null requestData fails isInstance.
        loading = true;
        if (null != requestClass && !(requestClass.isInstance(requestData))) {
            loading = false;
            return Observable.error(new SimpleException(new StringBuilder("RequestData is not an ")
                    .append(requestClass.getSimpleName()).toString()));
        }

        // The cast to RD is unchecked; only the isInstance test above keeps a wrong type from
        // reaching fetch. pageCount goes up by one per ContentData passed to the first callback,
        // so it counts items rather than pages.
        return fetch((RD) requestData)
                .doOnNext((Action1<ContentData>) tv -> pageCount += 1)
                .doOnUnsubscribe(() -> loading = false);
    }

    /**
     * Returns current request data
     *
     * @return requestData
     */
    public RD getRequestData(){
        // Always null here.
        return null;
    }

    /**
     * Checks if the current ContentDataSource has more data to fetch
     *
     * @return true if more data
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Sets the pageSize for the current dataSource
     *
     * @param count pageSize
     */
    public void setPageSize(int count) {
        pageSize = count;
    }

    /**
     * Checks if ContentDataSource is available or not
     *
     * @return true if available
     */
    public abstract boolean isAvailable();

    /**
     * Abstract method for implementing Http request or an operation
     *
     * @param t request data
     * @return ContentData stream
     */
    public abstract Observable<ContentData> fetch(RD t);

    /**
     * Predefined types of ContentDataSource. Please add new type as needed.
     */
    public enum Type {
        NETWORK,
        CHANNEL,
        SERIES,
        CLIP,
        MUSIC,
        MOVIE,

        VOD,
        POPULARITY_RECOMMENDATION,
        PROFILE_RECOMMENDATION,
        POPULARITY_RECOMMENDATION_WITH_FALLBACK,
        PROFILE_RECOMMENDATION_WITH_FALLBACK,
        RECENTLY_WATCHED,
        RELATED_TO_RECENTS,
        RECENTLY_RECORDED,
        SCHEDULED_RECORDINGS,
        SPORTS_ON_NOW,
        NEWS_ON_NOW,
        MOVIES_ON_NOW,
        AGGREGATOR_LIST,
        SEARCH_RESULT,
        CHANNEL_SEARCH_RESULT,
        MARKETING,
        RELATED_CONTENT,
        FULL_SEARCH_QUERY,
        LIVE,
        OFFER,
        CATCHUP,
        PROGRAM,
        EPISODE,
        SHARED_REF_DETAILS,
        CURATED_AGGREGATOR_LIST,
        UNKNOWN
    }
}
