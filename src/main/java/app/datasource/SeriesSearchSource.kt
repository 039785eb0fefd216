/*
 * Builds a new series search request on each getRequestData call. It sets SERIES as the reference
 * type, includes offers, the child protection rating and the play key, and sorts by original air
 * date and then by availability start, both descending.
 */
package app.datasource

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.ondemand.SearchRequest

import app.content.AppUtils as FeatureFlags2
import app.content.FilterManager
import app.base.AppServices
import app.content.util.ContentUtils

/**
 * Use get series search request data
 */
class SeriesSearchSource : SearchDataSource(ContentDataSource.Type.SERIES)
{
    override fun getRequestData(): SearchRequest
    {
        val searchRequest = SearchRequest()
        // Both conditions must hold, FeatureFlags2.supportsV52Api() and the hide_upcoming_shows
        // flag. Otherwise no time window is sent.
        if (FeatureFlags2.supportsV52Api() && AppServices.getClientConfig().getBoolean("hide_upcoming_shows")) {
            val range = ContentUtils.createTimeRange(false, false)
            searchRequest.setLongParam("start_time", range.startTime)
            searchRequest.setLongParam("timeslice", range.timeslice)
        }
        FilterManager.addChildProtectionRating(searchRequest)
        searchRequest.includeOffers = true
        // Unlike the movie search, this request sets no category parameter.
        searchRequest.setRefType(SearchRequest.RefType.SERIES)
        searchRequest.setParam("drm_rights", AppManager.getPlayKey())

        //set sorting
        searchRequest.setSort("original_air_date,start_of_availability", "desc,desc")

        searchRequest.setOfferIds()
        return searchRequest
    }
}
