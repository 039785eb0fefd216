/*
 * Holds the series options for one piece of content and decides at construction whether the user
 * must pick options. The init block sets needsOptions from the content type and its recording and
 * playback state. loadOptions fetches options lazily through SeriesOptionsLoader and caches a
 * success, so later calls complete at once. options reads optionsModel, which is only assigned
 * once a load succeeds or fails, so reading it earlier throws.
 */
package app.recordings.manage

import app.recording.series.SeriesChannelRepository
import app.recording.series.SeriesOptionsLoader
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentData.Type
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import rx.Completable
import rx.Single
import rx.functions.Action1

class DalnoVikOptionsHolder(var contentData: ContentData, private val optionsFactory: SeriesChannelRepository) {

    var needsOptions = false
    private var optionsLoaded = false

    /**
     * Captured once at construction, so assigning a new contentData later does not change seriesId
     * or seriesName.
     */
    val seriesId = contentData.seriesId
    val seriesName = contentData.seriesName
    lateinit var optionsModel: DalnoVikOptions
    val options: DalnoVikOptions get() = optionsModel

    init {
        if (contentData.dataType != Type.SERIES) {
            val isRecording = RecordingUtils.isProgramRecorded(contentData.program) ||
                    RecordingUtils.isSeriesScheduledOnChannel(seriesId, contentData.channelId)

            val isPlayable = contentData.isOnAir && RecordingUtils.isContentPlayable(contentData)

            // Only PROGRAM content needs options, and only when it is not yet recorded or is on
            // air and playable; a recorded program that is off air does not.
            if (contentData.dataType == Type.PROGRAM && (!isRecording || isPlayable)) {
                needsOptions = true
            }
        }
    }

    fun loadOptions(): Completable {
        return if (optionsLoaded) {
            Completable.complete()
        } else Completable.fromSingle(
            Single.defer { SeriesOptionsLoader(optionsFactory, seriesId).call().toSingle() }.doOnSuccess(Action1 {
                optionsModel = it
                optionsLoaded = true
            }).doOnError(Action1 { optionsModel = DalnoVikOptions(seriesId, emptyList(), null) })
        )
    }
}
