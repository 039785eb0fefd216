/*
 * Translates recommendation request parameters into feed query parameters by renaming keys,
 * mapping the recommendation type to reference types, prefixing device names and adding a time
 * window chosen by availability. A missing source key produces no entry, because putIfValid skips
 * null values.
 */
package app.content

import app.content.util.ContentUtils
import app.track.model.CollectionUtils as MobiUtil
import com.symerex.client.connect.core.ondemand.SearchRequest

class RecommendationParamsMapper {
    fun buildRecParams(recParams: QueryParams): QueryParams {
        val feedParams = QueryParams()

        feedParams.putIfValid("regions", recParams["region"])
        feedParams.putIfValid("child_protection_rating", recParams["parental_rating"])
        feedParams.putIfValid("genre_list", recParams["genre"])
        feedParams.putIfValid("offer_ids", recParams["offer_id"])

        val recType = recParams["recommendation_type"]
        // Both matches ignore case; any other type sets no ref_types.
        if (SearchRequest.RecommendationType.SERIES.value.equals(recType, ignoreCase = true)) {
            feedParams.putIfValid("ref_types", "series")
        } else if (SearchRequest.RecommendationType.MOVIE.value.equals(recType, ignoreCase = true)) {
            feedParams.putIfValid("ref_types", "vod,program")
            feedParams.putIfValid("category", "movies")
        }

        feedParams.putIfValid("provider_networks", recParams["network"])

        val device = recParams["device"]
        if (device != null) {
            // Each device item gets a "play::" prefix before the list is rejoined.
            val devices = MobiUtil.listToCSV(MobiUtil.csvToList(device)
                .map { "play::$it" })
            feedParams.putIfValid("drm_rights", devices)
        }

        val availability = recParams["availability"]
        // "playable" uses the plain catchup window, an absent value extends it by the server time
        // offset, and any other value adds no time keys.
        if ("playable".equals(availability, ignoreCase = true)) {
            // playable
            feedParams.putLong("start_time", ContentUtils.getCatchupStartTime())
            feedParams.putLong("timeslice", ContentUtils.getCatchupWindowSeconds())
        } else if (availability == null) {
            // full catalog
            feedParams.putLong("start_time", ContentUtils.getCatchupStartTime())
            feedParams.putLong("timeslice", ContentUtils.getCatchupWindowSeconds() + ContentUtils.getServerTimeOffset())
        }

        return feedParams
    }
}
