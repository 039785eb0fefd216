/*
 * Serves Android global search suggestions as a read-only ContentProvider. A query on the app's
 * suggestion URI takes its search text from the first selection argument. It runs TV, channel,
 * episode and movie searches through SearchModel, merges them under a five second timeout, and
 * blocks until the combined list is ready. Each result item then becomes one MatrixCursor row
 * holding the title, subtitle, card image, deep link, live flag, duration and year. Insert, update
 * and delete always throw.
 */
package com.symerex.client.connect.tv.search

import android.app.SearchManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.search.SearchModel
import app.track.model.CollectionUtils as CommonUtils
import app.deeplink2.DeepLinkUrls
import app.di.AppComponent
import app.analytics.RemoteLogHub
import app.data.tokens.TemplateRenderer
import app.content.util.ContentUtils
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GlobalSearchContentProvider : ContentProvider() {

    /**
     * The matcher is rebuilt on every getType and query call. Its authority is the app's package
     * name, and both the bare suggestion path and that path with one extra segment map to the same
     * code, e.g. <package>/search/search_suggest_query/drama.
     */
    fun buildUriMatcher(): UriMatcher {
        val appPackage: String = context!!.packageName
        val matcher = UriMatcher(UriMatcher.NO_MATCH)
        matcher.addURI(appPackage, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY, MATCH_GLOBAL_SEARCH)
        matcher.addURI(
            appPackage, "search/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
            MATCH_GLOBAL_SEARCH
        )
        return matcher
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Only the suggestion URIs have a type; any other URI throws rather than returning null.
     */
    override fun getType(uri: Uri): String {
        return when (buildUriMatcher().match(uri)) {
            MATCH_GLOBAL_SEARCH -> SearchManager.SUGGEST_MIME_TYPE
            else -> throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun onCreate(): Boolean {
        context!!.contentResolver
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        RemoteLogHub.getInstance()
            .log(TAG, LogLevel.DEBUG, "query :$uri")
        // The search text comes only from selectionArgs, never from the URI's trailing segment; a
        // null or empty array searches for the empty string.
        val query: String = when {
            (selectionArgs?.isNotEmpty() == true) -> selectionArgs[0]
            else -> ""
        }
        return when (buildUriMatcher().match(uri)) {
            MATCH_GLOBAL_SEARCH ->
                getSuggestions(query)
            else ->
                throw UnsupportedOperationException("Unknown uri: $uri")
        }
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ): Int {
        throw UnsupportedOperationException()
    }

    /**
     * Returns null instead of an empty cursor when no item survives, including when the searches
     * yield nothing.
     */
    private fun getSuggestions(query: String): Cursor? {
        var cursor: MatrixCursor? = null
        // The app component must be a RestClientComponent; any other type, or null, fails here
        // with an exception before any search runs.
        val searchModel = SearchModel(
            (AppManager.getComponent() as AppComponent.RestClientComponent?)!!
                .profileManager
        )
        // Each TV result is expanded through loadChannelsForResults before merging, while movie
        // and episode results are only filtered through map.
        val tvResults = searchModel.runSearch(SearchModel.SearchType.TV, query).flatMap(searchModel::loadChannelsForResults)
        val channelResults = searchModel.runSearch(SearchModel.SearchType.CHANNELS, query)
        val movieResults = searchModel.runSearch(SearchModel.SearchType.MOVIES, query).map(searchModel::filterForHome)
        // episodes are searched after movies but merged ahead of them
        val merged = Observable.merge(
            arrayOf(
                tvResults,
                channelResults,
                searchModel.runSearch(SearchModel.SearchType.EPISODES, query).map(searchModel::filterEpisodes),
                movieResults
            )
        )
        // the merged search times out after 5 seconds
        val videoList = merged.timeout(5L, TimeUnit.SECONDS, Schedulers.computation()
        ).observeOn(AndroidSchedulers.mainThread()).toList()
        // This call waits on the calling thread for the single list emitted by toList. A stream
        // that completes empty still gives an empty list, so the null default applies only if no
        // list is emitted.
        val searchResults: List<SearchModel.SearchResult>? =
            videoList.toBlocking().firstOrDefault(null)
        if (searchResults != null) {
            for (searchResult in searchResults) {
                for (contentData in searchResult.items) {
                    val id = contentData.title
                    val skuIds = contentData.skuIds
                    // "movies" is checked first, so an item whose skuIds hold both "movies" and
                    // "tv" gets its year, e.g. 2019, rather than the rendered episode line; items
                    // with no skuIds, or matching none of these, get an empty subtitle.
                    val subName: String = if (skuIds != null) {
                        when {
                            skuIds.contains("movies") ->
                                if (contentData.year.isNullOrEmpty()) "" else contentData.year
                            skuIds.contains("sports") ||
                                    skuIds.contains("news") ||
                                    skuIds.contains("tv") ->
                                TemplateRenderer.render(contentData, "{season_and_episode} - {title}")
                            else -> ""
                        }
                    } else {
                        ""
                    }
                    // The same THUMBNAIL_WIDTH of 300 is passed for both size arguments, and the
                    // resulting URL object is turned into the string stored in the card image
                    // column.
                    val thumbnailUrl = AppManager.getModels().restUrl
                        .getThumbnailURL(
                            contentData.description,
                            THUMBNAIL_WIDTH,
                            THUMBNAIL_WIDTH, true, contentData.imageUrl
                        ).toString()
                    val year = contentData.year
                    // runtime from the content itself, its children or its asset refs
                    var duration: Long = when (contentData.type.ordinal) {
                        // Takes the first nonzero child runtime, e.g. children with runtimes 0, 0,
                        // 2700 give 2700; no children, or all zeros, leave 0.
                        8 -> {
                            val children = contentData.getChildren()
                            var childRuntime = 0L
                            if (CommonUtils.isNotEmpty(children)) {
                                for (child in children) {
                                    childRuntime = child.runtime
                                    if (childRuntime != 0L) {
                                        break
                                    }
                                }
                            }
                            childRuntime
                        }
                        // Uses the same first-nonzero scan as above, over the hinted asset refs
                        // instead of the children.
                        9 -> {
                            val assetRefs = contentData.getHintedAssets()
                            var assetRuntime = 0L
                            if (CommonUtils.isNotEmpty(assetRefs)) {
                                for (assetRef in assetRefs) {
                                    assetRuntime = assetRef.runtime
                                    if (assetRuntime != 0L) {
                                        break
                                    }
                                }
                            }
                            assetRuntime
                        }
                        else -> {
                            val runtime = contentData.runtime
                            RemoteLogHub.getInstance().log(
                                "ContentUtils",
                                LogLevel.DEBUG, "Content runtime {}", runtime
                            )
                            runtime
                        }
                    }
                    // no runtime known, fall back to the duration
                    if (duration == 0L) {
                        duration = contentData.duration
                        // Starts from the item's own duration, then overrides it for ordinal 5
                        // with the series' latest_duration and for 8 and 9 with
                        // ContentUtils.durationOf; other types keep it and only log it.
                        when (contentData.type.ordinal) {
                            5 -> duration = contentData.series.latest_duration
                            8, 9 -> duration = ContentUtils.durationOf(contentData)
                            else -> RemoteLogHub.getInstance().log(
                                "ContentUtils",
                                LogLevel.DEBUG, "Content duration {}", duration
                            )
                        }
                    }
                    val url = DeepLinkUrls.tvPlayUrl(contentData)
                    RemoteLogHub.getInstance().log(
                        TAG, LogLevel.DEBUG, "getCursor - name :" + id +
                                ", duration: " + duration +
                                ", year: " + year + ", deeplink Url :" + url + " "
                    )
                    // Items lacking a title or a deep link are skipped after logging and add no
                    // row.
                    if (id == null || thumbnailUrl == null || url == null) {
                        continue
                    }
                    // The cursor is created lazily on the first kept row, which is why a result
                    // where every item is skipped returns null.
                    if (cursor == null) {
                        cursor = MatrixCursor(SEARCH_PROJECTION)
                    }
                    // Only the columns added below are set; the rest of SEARCH_PROJECTION,
                    // including _ID, stays null in every row.
                    val rowBuilder = cursor.newRow()
                    rowBuilder.add(SearchManager.SUGGEST_COLUMN_TEXT_1, id)
                    rowBuilder.add(SearchManager.SUGGEST_COLUMN_TEXT_2, subName)
                    rowBuilder.add(
                        SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                        thumbnailUrl
                    )
                    rowBuilder.add(SearchManager.SUGGEST_COLUMN_INTENT_DATA, url)
                    rowBuilder.add(SearchManager.SUGGEST_COLUMN_IS_LIVE, if (contentData.isLiveProgram()) 1 else 0)
                    // The value is scaled by 1000 before it is stored, e.g. 1800 becomes 1800000.
                    rowBuilder.add(SearchManager.SUGGEST_COLUMN_DURATION, duration * 1000)
                    // The raw year is stored even when null or empty, unlike the subtitle, which
                    // turns an empty year into an empty string.
                    rowBuilder.add(SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR, year)
                    rowBuilder.add(
                        SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                        "google_assistent_search_intent_actoin"
                    )
                }
            }
        }
        return cursor
    }

    companion object {
        /**
         * Match code that buildUriMatcher returns for both suggestion paths; NO_MATCH is the
         * fallback for every other URI.
         */
        private const val MATCH_GLOBAL_SEARCH = 1
        private const val THUMBNAIL_WIDTH = 300
        private const val TAG = "GlobalSearchContentProvider"

        @JvmField
        val SEARCH_PROJECTION = arrayOf(
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
            SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
            SearchManager.SUGGEST_COLUMN_IS_LIVE,
            SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
            SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT,
            SearchManager.SUGGEST_COLUMN_AUDIO_CHANNEL_CONFIG,
            "suggest_purchase_price",
            "suggest_rental_price",
            SearchManager.SUGGEST_COLUMN_RATING_STYLE,
            SearchManager.SUGGEST_COLUMN_RATING_SCORE,
            SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
            SearchManager.SUGGEST_COLUMN_DURATION,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            "suggest_intent_data_id",
            "suggest_intent_extra_data"
        )
    }
}
