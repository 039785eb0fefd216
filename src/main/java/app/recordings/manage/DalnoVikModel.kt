/*
 * Holds the state of one series screen: the series content item, its episode list, loading flags,
 * and a text summary of episode count and recorded hours. refreshRecordings and refreshEpisodes
 * each run loadSeries alongside an episode load and set isLoaded once both finish. loadSeries
 * fetches the series at most once while it succeeds and caches it in series. Recorded episodes
 * come from local recording data when live mode or a finished sync allows, otherwise from a guide
 * API request filtered by seriesId.
 */
package app.recordings.manage

import app.core.R
import app.paging.SearchRepository as OnDemandApi
import app.content2.SeriesSource as SeriesModel
import app.content.AppUtils
import app.content.dictionary.Dictionary
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiErrorException
import rx.Completable
import rx.Observable
import rx.schedulers.Schedulers
import java.text.DecimalFormat

class DalnoVikModel (
        @JvmField val seriesId: String,
        private val onDemand: OnDemandApi,
        val guideAPI: GuideAPI,
        private val recordingManager: RecordingManager,
        private val dictionary: Dictionary
) {

    @JvmField var series: ContentData? = null
    /**
     * Set true by either refresh method only after both merged parts complete; nothing here sets
     * it back to false.
     */
    @JvmField var isLoaded = false
    @JvmField var isLoading = false

    /**
     * Replaced by SeriesListSetter in refreshRecordings or ListSetter in refreshEpisodes; empty
     * until one of them succeeds.
     */
    @JvmField var episodes = listOf<ContentData>()
    @JvmField var episodesCache = listOf<ContentData>()

    /**
     * Empty text until loadSeries has stored a series.
     */
    val seriesTitle: String
        get() = series?.title ?: ""

    val episodeSummary: String
        get() {
            // Only counts above 1 use the plural string, so both 0 and 1 episodes take the
            // singular form.
            val episodesCount = episodes.size
            val recordedEpisodeCount = dictionary.getString(
                    if (episodesCount > 1) R.string.series_episodes_count else R.string.series_episode_count,
                    episodesCount)

            // Blocks the calling thread while each stored recording of this series is turned into
            // a duration, summed from a seed of 0 and converted to hours.
            val recordedHours =
                    Observable.from(RecordingUtils.getRecordingsForSeries(seriesId))
                        .map(RecordingDurationMapper)
                        .reduce(0L, LongSum)
                        .map(SecondsToHours)
                        .toBlocking()
                        .singleOrDefault(0f)

            val hoursFormat = DecimalFormat("0.#")
            // The shown value is never below 0.5 and keeps at most one decimal: 0.2 hours shows as
            // "0.5", 3.0 as "3".
            val totalRecordedHours = hoursFormat.format(Math.max(recordedHours, 0.5f))

            // Parsed with the same format so that locale-specific separators are understood.
            val summaryHours =
                    dictionary.getString(
                        if (hoursFormat.parse(totalRecordedHours).toDouble() > 1) R.string.series_recorded_hours_count else R.string.series_recorded_hour_count,
                        totalRecordedHours)

            // Following the singular and plural choice above, "1" parses to 1, which is not above
            // 1, so one hour takes the singular string while "1.5" takes the plural.
            return dictionary.getString(R.string.recorded_episode_season_hour,
                    recordedEpisodeCount, summaryHours)
        }

    /**
     * The series counts as recorded whenever the manager returns any id collection for it, even an
     * empty one.
     */
    val isSeriesRecorded: Boolean
        get() = recordingManager.getDalnoVikIds(seriesId) != null

    fun refreshRecordings(): Completable {
        // Merge subscribes to both parts together and completes only when both do; loadSeries
        // swallows its own errors, so only the episode part can fail the result.
        return Completable.merge(
                loadSeries(),
                if (RecordingManager.liveRecordingMode || RecordingManager.recordingsSynced) {
                    // Wraps the whole local list as one item, expands it into content items, and
                    // collects them back into a single list for the model.
                    Observable.just(RecordingUtils.getRecordingsForSeries(seriesId))
                            .flatMap(RecordingListProcessor)
                            .toList()
                            .toSingle()
                            .doOnSuccess(SeriesListSetter(this))
                            .toCompletable()
                } else {
                    // The remote path asks for all recordings of this series, hands the response
                    // to FetchRecordingsForSeries, narrows it with ToListSeries, maps it to
                    // content and stores it through ListUpdater, translating HTTP errors.
                    val api = RecordingManager.api
                    api.guideAPI.getListAllRecording(api.tenantProvider.getTenant(),
                            api.profileManager.getActiveProfileId(), "all", null, null, null, null, seriesId,
                            null, false)
                    .toSingle()
                    .doOnSuccess(FetchRecordingsForSeries(seriesId))
                    .map(ToListSeries(seriesId))
                    .flatMap(RecordingListMapper)
                    .doOnSuccess(ListUpdater(this))
                    .toCompletable()
                    .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable())
                })
                .doOnSubscribe { this.isLoading = false }
                .doOnCompleted { isLoaded = true }
    }

    /**
     * RecordingsLoader is deferred, so the episode source is built anew on each subscription; its
     * items are gathered into one list for ListSetter.
     */
    fun refreshEpisodes(): Completable {
        return Completable.merge(
                loadSeries(),
                Observable.defer(RecordingsLoader<Any>(this))
                        .toList()
                        .toSingle()
                        .doOnSuccess(ListSetter(this))
                        .toCompletable())
                .doOnSubscribe { this.isLoading = false }
                .doOnCompleted { isLoaded = true }
    }

    fun loadSeries(): Completable {
        // A cached series ends the call at once, so later refreshes reuse it without a request.
        if (series != null) {
            return Completable.complete()
        } else {
            // Fetches on the io scheduler; errors are turned into completion, leaving series null
            // so the next call tries again.
            return Completable.fromObservable(SeriesModel.fetchSeriesFrom(seriesId, onDemand).toObservable()
                    .subscribeOn(Schedulers.io())
                    .doOnNext { series = it })
                    .onErrorComplete()
        }
    }
}
