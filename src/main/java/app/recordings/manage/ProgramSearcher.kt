package app.recordings.manage

import app.content.AppUtils
import app.subscribe.TimeUtil
import app.track.model.CollectionUtils
import app.content.util.ContentUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import rx.Observable

/**
 * Finds a series' programs through the guide API: upcoming airings by search, or programs by id.
 */
class ProgramSearcher(private val guideAPI: GuideAPI) {

    /**
     * Upcoming airings of the series in the next two weeks, earliest first, at most limit of them.
     * An empty channel list searches every channel.
     */
    fun searchPrograms(seriesId: String, channelIdsCsv: String, limit: Int): Observable<ContentData> {
        val params = hashMapOf(
                "ref_types" to "program",
                "series_id" to seriesId,
                "sort_by" to "start_time",
                "sort_direction" to "asc",
                "length" to limit.toString(),
                // Floored to five minutes, so repeated requests in one window are identical.
                "start_time" to TimeUtil.floorToMinutes(TimeUtil.serverNowSeconds(), 5).toString(),
                // Two weeks, in seconds
                "timeslice" to 1209600L.toString())
        val regions = AppUtils.getUserRegions2()
        if (CollectionUtils.hasText(regions)) {
            params["regions"] = regions
        }
        if (channelIdsCsv.isNotEmpty()) {
            params["channel_id"] = channelIdsCsv
        }
        return guideAPI.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, params)
                .flatMap { Observable.from(it.hits) }
                .filter(SearchHitUpcomingFilter)
                .map { ContentUtils.programToContentData(it.result.program) }
    }

    /**
     * The programs with the given ids, in one request; no ids make no request.
     */
    fun fetchPrograms(programIds: List<String>): Observable<ContentData> {
        if (programIds.isEmpty()) {
            return Observable.empty()
        }
        return guideAPI.getProgramByIds(CollectionUtils.csv(programIds))
                .flatMap(ProgramsExtractor2.INSTANCE)
                .map(ProgramDataMapper2.INSTANCE)
    }
}
