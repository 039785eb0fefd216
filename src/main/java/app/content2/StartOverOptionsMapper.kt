/*
 * Builds the list of playback choices for a program from a content item's children and from
 * recordings that share its content id. Matching items are added to optionModel under a content
 * type. The types are then walked in ContentTypeComparator order, and any type whose several items
 * all share one child protection rating is reduced to one preferred item. The surviving items are
 * flattened into one collection and emitted as a single value.
 */
package app.content2

import app.track.model.CollectionUtils
import app.offers.ContentOfferChecker
import app.content.util.ContentUtils
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import rx.Observable
import rx.functions.Func1
import rx.internal.util.ScalarSynchronousObservable

/**
 * Calculates the available options for on demand playback of a replay event.
 *
 * @see StartOverPlaybackOptionModel
 */

class StartOverOptionsMapper(val optionModel: StartOverPlaybackOptionModel, val programData: ProgramData) : Func1<ContentData, Observable<Collection<ContentData>>> {

    override fun call(data: ContentData): Observable<Collection<ContentData>> {
        val channelId: String = programData.channel_id
        val onDemandPrograms = data.children

        // No children gives an empty result without looking at recordings, and optionModel is left
        // untouched.
        var trimmed: Collection<ContentData> = if (CollectionUtils.isEmpty(onDemandPrograms)) emptyList() else {
            for (progData in onDemandPrograms) {
                // A child counts as a replay candidate only if it is a program on the same
                // channel, ignoring case, that can be bought; any other child is added as VOD when
                // isVod is set.
                if ("program" == progData.refType && channelId.equals(progData.program.channel_id, ignoreCase = true)
                        && ContentOfferChecker.isAvailableForPurchase(progData)) {
                    // && binds tighter than ||, so a child qualifies when it is on air with
                    // start-over enabled, or when catch-up is available on its own.
                    if (progData.isStartoverEnabled && progData.isOnAir || progData.isCatchupAvailable) {
                        optionModel.addItem(StartOverPlaybackOptionModel.ContentType.REPLAY, progData)
                    }
                } else if (progData.isVod) {
                    optionModel.addItem(StartOverPlaybackOptionModel.ContentType.VOD, progData)
                }
            }

            var recordingUtils: RecordingUtils = RecordingUtils.instance
            var recordings: Collection<Recording> = recordingUtils.getRecordingsForSharedRef(data.contentId)
            for (recording in recordings) {
                if (channelId.equals(recording.channel_id, ignoreCase = true)) {
                    // Only partially recorded recordings on the same channel are offered; playable
                    // ones count as completed, the rest as ongoing.
                    if (recordingUtils.isPartiallyRecorded(recording)) {
                        var type: StartOverPlaybackOptionModel.ContentType = if (recordingUtils.isRecordingPlayable(recording))
                            StartOverPlaybackOptionModel.ContentType.COMPLETED_RECORDING
                        else StartOverPlaybackOptionModel.ContentType.ONGOING_RECORDING
                        var recordingContent: ContentData = ContentUtils.recordingToContent(recording)

                        optionModel.addItem(type, recordingContent)
                    }
                }
            }

            var startOvers: MutableList<List<ContentData>> = ArrayList()
            var allTypes : Collection<StartOverPlaybackOptionModel.ContentType> = optionModel.itemsByType.keys
            var sortedKeys : List<StartOverPlaybackOptionModel.ContentType> = allTypes.sortedWith(StartOverPlaybackOptionModel.ContentTypeComparator())
            for (key in sortedKeys) {
                var items : List<ContentData> = optionModel.itemsByType.get(key)?: emptyList()
                // Groups of zero or one item are kept as they are.
                if (!items.isEmpty() && items.size != 1) {
                    var ratingForSameOffer = ""
                    var sameRating = true
                    for (programRating in items) {
                        var childProtectionRating = ""
                        var program = programRating.program
                        if (program != null) {
                            childProtectionRating = program.child_protection_rating
                        } else {
                            var recording = programRating.recording
                            if (recording != null) {
                                childProtectionRating = recording.child_protection_rating
                            } else {
                                var movie = programRating.vod
                                if (movie != null) {
                                    childProtectionRating = movie.child_protection_rating
                                }
                            }
                        }
                        // An empty reference rating is never compared; the current rating simply
                        // becomes the reference. So the ratings "", "12", "16" stop at "16" and
                        // keep all three items, while "", "12" count as one shared rating.
                        if (CollectionUtils.isNotEmpty(ratingForSameOffer) && ratingForSameOffer != childProtectionRating) {
                            sameRating = false
                            break
                        }
                        ratingForSameOffer = childProtectionRating
                    }

                    // Items that all share one rating are reduced to a single one:
                    // the latest program, or the earliest started recording.
                    if (sameRating) {
                        // maxWithOrNull keeps the greatest item: a later start wins for programs,
                        // and the reversed comparison makes the earliest recording start win. Only
                        // d1's refType is checked; other types compare as equal, which keeps the
                        // first of them.
                        val preferred = items.maxWithOrNull(Comparator<ContentData> { d1, d2 ->
                            when (d1.refType) {
                                "program" -> d1.startTime.compareTo(d2.startTime)
                                "recording" -> d2.recording.recording_start_time.compareTo(d1.recording.recording_start_time)
                                else -> 0
                            }
                        })
                        items = if (preferred != null) listOf(preferred) else emptyList()
                    }
                }
                // Groups are added in sorted key order, which sets the order of the final list.
                startOvers.add(items)
            }

            var startOver:  MutableList<ContentData> = ArrayList()
            for (group in startOvers) {
                startOver.addAll(group)
            }
            startOver
        }
        // The collection is emitted once as a scalar stream that completes right after.
        return ScalarSynchronousObservable.create(trimmed)
    }
}
