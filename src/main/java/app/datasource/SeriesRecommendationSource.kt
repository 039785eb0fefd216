/*
 * Builds one series recommendation request at construction and reuses it for every getRequestData
 * call, which also updates pageSize.
 */
package app.datasource

import com.symerex.client.connect.core.datasources.ContentDataSource

import app.content.FilterManager
import app.base.AppServices

/**
 * Data source for series recommendations
 */
class SeriesRecommendationSource : RecommendationsDataSource(ContentDataSource.Type.SERIES)
{

    /**
     * Read once per instance, so a later change to hide_upcoming_shows does not reach an existing
     * source.
     */
    private val hideUpcoming = AppServices.getClientConfig().getBoolean("hide_upcoming_shows")
    private val recommendations: RecommendationRequest

    init
    {
        // If upcoming shows are not hidden, availability is passed to addParam as null.
        val availability = if (hideUpcoming) "playable" else null

        val recommendations = RecommendationRequest()
        recommendations.addParam("recommendation_type", "series")
        recommendations.addParam("availability", availability)
        recommendations.withDefaultParams()
        // offer_id is added after the defaults, using FilterManager's default rating.
        recommendations.addParam("offer_id", FilterManager.getDefaultRating())
        this.recommendations = recommendations
    }

    override fun getRequestData(): RecommendationRequest
    {
        // page size falls back to 50 when the request has no length
        pageSize = recommendations.length ?: 50
        return recommendations
    }
}
