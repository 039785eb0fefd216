/*
 * Finds content related to an item and returns it as a Single list. fetchRelated picks the path. A
 * clip or music item with a vod ref type goes through a VOD search built by buildSearchRequest and
 * run by search. Any other item goes through a related-content data source that takes the request
 * from buildRequest. isRestricted turns off the search path. A null or placeholder item, or one
 * that buildRequest rejects, gives an empty list.
 */
package app.content2

import app.content.AppUtils
import app.content.Toggle
import app.content.util.ContentUtils
import app.datasource.RecommendationRequest
import app.datasource.WatchProgressTypeToken
import app.di.AppComponent
import app.paging.SearchResult
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.data.VideoOnDemandData
import rx.Single
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Helper class to fetch related content differently based on the content type given.
 */
open class RelatedContentFetcher {

    /**
     * Read once when the fetcher is built; true turns off both search branches in fetchRelated.
     */
    val isRestricted = AppUtils.supportsEnhancedRecommendations()
    val clientConfig = (AppManager.getComponent() as AppComponent.RestClientComponent).clientConfig
    /**
     * Used as the region of every search request.
     */
    val userRegions = ProfileManager.getInstance().userRegions
    val onDemandApi = AppManager.getModels().searchRepository

    open fun fetchRelated(data: ContentData?): Single<List<ContentData>> {
        data?: return Single.just(emptyList())

        // The match ignores case, so a refType of VOD also counts.
        val vodMatch = if (isRestricted) false else "vod".equals(data.refType, true)

        return when {
            data.isPlaceholder -> Single.just(emptyList<ContentData>())

            data.contentType == ContentData.ContentType.CLIP && vodMatch ->
                search(buildSearchRequest(data.vod).apply {
                    setParam("em_format_ssi", "clip,feature")
                })

            data.contentType == ContentData.ContentType.MUSIC && vodMatch ->
                search(buildSearchRequest(data.vod).apply {
                    setParam("category", "music")
                    setParam("media_class", "tv,vod,vevo")
                })

            else -> {
                val dataSource = ContentUtils.createDataSource(ContentDataSource.Type.RELATED_CONTENT)
                // Requests 15 items per page; the items of that page are gathered into one list.
                dataSource.pageSize = 15

                // A null request from buildRequest gives an empty list; otherwise the items the
                // data source emits are collected into one list.
                buildRequest(data, true)?.let { request ->
                    dataSource
                        .request(request)
                        .subscribeOn(Schedulers.io())
                        .toList()
                        .toSingle()
                } ?: Single.just(emptyList())
            }
        }
    }

    /**
     * Builds a recommendation request for series and movies and returns null for any other type.
     * It also returns null when enhanced recommendations are supported and the item's
     * thumbnailUrl, used here as the recommendation type, is empty.
     */
    fun buildRequest(contentData: ContentData, filterByNetwork: Boolean): RecommendationRequest? {
        val recommendationRequest = RecommendationRequest().apply {
            recommendationType = contentData.thumbnailUrl
        }

        var type: SearchRequest.RecommendationType

        // Example: an empty thumbnailUrl with enhanced recommendations on returns null before the
        // content type is checked.
        if (recommendationRequest.recommendationType.isNullOrEmpty() && AppUtils.supportsEnhancedRecommendations()) {
            return null
        } else if (contentData.dataType == ContentData.Type.SERIES) {
            recommendationRequest.apply {
                device = "series"
                region = contentData.contentId
                genre = "series"
            }
            type = SearchRequest.RecommendationType.SERIES
        } else if (contentData.contentType == ContentData.ContentType.MOVIE) {
            // Region and genre are set only when enhanced recommendations are off; otherwise a
            // movie gets just device and type.
            if (!AppUtils.supportsEnhancedRecommendations()) {
                if ("vod".equals(contentData.refType, true)) {
                    recommendationRequest.apply {
                        region = contentData.contentId
                        genre = "vod"
                    }
                } else if ("shared_ref".equals(contentData.refType, true)) {
                    var vodContentId: String? = null
                    // Takes the first child whose refType is vod; if none matches, region stays
                    // null.
                    for (child in contentData.children) {
                        if ("vod".equals(child.refType, true)) {
                            vodContentId = child.contentId
                            break
                        }
                    }
                    recommendationRequest.apply {
                        region = vodContentId
                        genre = "vod"
                    }
                }
            }
            recommendationRequest.device = "shared_ref"
            type = SearchRequest.RecommendationType.MOVIE
        } else {
            return null
        }

        recommendationRequest.putIfValid("recommendation_type", type.value)

        if (filterByNetwork) {
            val realNetworkNames = contentData.alternateIds
            var networks = ""
            // Keeps only network names whose entry in network_restrictions is enabled. Example:
            // names A and B, with A enabled and B disabled, give just A. Missing config or no
            // enabled match leaves networks empty, and no network param is added.
            if (StringUtils.isNotEmpty(realNetworkNames)) {
                val networkRestrictions = clientConfig.getObject(
                        "network_restrictions",
                        WatchProgressTypeToken().type) as HashMap<String, Toggle?>?

                networkRestrictions?.let {
                    val selectedNetworks = mutableListOf<String>()

                    realNetworkNames.forEach { selectedNetwork ->
                        val verifyNetwork = networkRestrictions[selectedNetwork]
                        // A name with no entry in the map counts as disabled.
                        if (verifyNetwork?.enabled == true) {
                            selectedNetworks.add(selectedNetwork)
                        }
                    }

                    networks = StringUtils.listToString(selectedNetworks)
                }
            }

            if (StringUtils.isNotEmpty(networks)) {
                recommendationRequest.putIfValid("network", networks)
            }
        }

        return recommendationRequest
    }

    /**
     * Base VOD search: comma-joined genres, music category and media classes, sorted by
     * start_of_availability descending, no cache, paging 0 and 20, user regions.
     */
    fun buildSearchRequest(data: VideoOnDemandData): SearchRequest {
        val genres = data.genre_list

        var genresString = ""

        if (StringUtils.isNotEmpty(genres)) {
            genresString = StringUtils.listToString(genres, ",")
        }

        return SearchRequest().apply {
            setRefType(SearchRequest.RefType.VOD)
            setParam("genre_list", genresString)
            setParam("category", "music")
            setParam("media_class", "tv,vod,vevo")

            // Search for latest
            setSort("start_of_availability", "desc")
            cacheTime = "no-cache"

            setPaging(0, 20)
            setRegion(userRegions)
        }
    }

    fun search(request: SearchRequest): Single<List<ContentData>> {
        // Runs on the io scheduler; toSingle needs the search to emit exactly one result.
        return onDemandApi
            .searchContent(request)
            .subscribeOn(Schedulers.io())
            .map(SearchResponseMapper)
            .toSingle()
    }

    /**
     * Falls back to an empty list when StringUtils.isNotEmpty rejects the result's contents.
     */
    object SearchResponseMapper: Func1<SearchResult, List<ContentData>> {
        override fun call(records: SearchResult): List<ContentData> {
            return records.contents.takeIf { StringUtils.isNotEmpty(it) } ?: emptyList()
        }
    }

}
