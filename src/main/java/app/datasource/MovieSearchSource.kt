/*
 * Builds a new movie search request on each getRequestData call. It combines an optional time
 * window, the child protection rating, the VOD and program reference types, offers, the play key
 * and a descending sort.
 */
package app.datasource

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.ondemand.SearchRequest

import app.content.FilterManager
import app.base.AppServices
import app.content.util.ContentUtils

/**
 * Use to get movie search request data
 */
class MovieSearchSource : SearchDataSource(ContentDataSource.Type.MOVIE)
{
    override fun getRequestData(): SearchRequest
    {
        val searchRequest = SearchRequest()
        // The start_time and timeslice window is added only when the client config hides upcoming
        // movies.
        if (AppServices.getClientConfig().getBoolean("hide_upcoming_movies")) {
            val range = ContentUtils.createTimeRange(false, false)
            searchRequest.setLongParam("start_time", range.startTime)
            searchRequest.setLongParam("timeslice", range.timeslice)
        }
        FilterManager.addChildProtectionRating(searchRequest)
        searchRequest.setRefType(SearchRequest.RefType.VOD)
        searchRequest.setRefType(SearchRequest.RefType.PROGRAM)

        //get offers
        searchRequest.includeOffers = true
        // Results are limited to the movies category, and drm_rights carries the app's play key.
        searchRequest.setParam("category", "movies")
        searchRequest.setParam("drm_rights", AppManager.getPlayKey())

        //set sorting
        searchRequest.setSort("year,availability_time", "desc,desc")

        searchRequest.setOfferIds()
        return searchRequest
    }
}
