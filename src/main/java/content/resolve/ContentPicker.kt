/*
 * Picks one playable ContentData from a list of search hits. It prefers the first candidate not
 * marked watched and otherwise falls back to the first watched candidate. pickContent chooses a
 * route by refType. Program and vod items are checked directly with canPlay and hasResolvableId.
 * Shared refs go through the resolveOptions ranking chain, and series trigger a fresh search
 * through the mapper objects in this package, several of which hold this picker to call canPlay
 * and hasResolvableId. Every Rx chain is run with toBlocking, so pickContent blocks its calling
 * thread until each lookup completes.
 */
package content.resolve

import app.captions.ReceiverOwner as PlaybackUtils
import app.content.AppUtils
import app.content.util.ContentUtils
import app.content2.RecordingPlaybackLoader
import app.datasource.ContentIdList
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.ondemand.SearchRequest
import rx.Completable
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2
import unnamed.ContentDataMapper

class ContentPicker {

    /**
     * Items are checked in list order, and the first candidate with isWatched false is returned at
     * once. For [watched A, watched B, unwatched C] the result is C. For [watched A, watched B] it
     * is A. An empty list, or one where no item yields a candidate, returns null.
     */
    fun pickContent(
        contentDataList: List<ContentData>,
        searchRequest: SearchRequest
    ): ContentData? {
        var bestWatched: Content? = null
        for (item in contentDataList) {
            // Each branch yields a Content or null, and a null item is skipped.
            val result: Content? = when (item.refType) {
                "program", "vod" -> {
                    if (canPlay(item)) {
                        // Here "watched" means hasResolvableId found a saved position above zero.
                        Content(contentData = item, isWatched = hasResolvableId(item))
                    } else {
                        null
                    }
                }

                "shared_ref" -> {
                    // The best-ranked child from resolveOptions is wrapped with a watched flag
                    // taken from the shared ref item itself, not from the child. If no option is
                    // found, the chain carries null.
                    resolveOptions(item)
                        .map(WatchedWrapMapper(this, item))
                        .toBlocking()
                        .firstOrDefault(null)
                }

                "series" -> {
                    // These calls rewrite the caller's searchRequest in place, so the changes stay
                    // on it for later items and after return. They set the series id, clear the
                    // text query and earlier ref_types, and set the VOD and PROGRAM ref types.
                    searchRequest.setParam("series_id", item.seriesId)
                    searchRequest.hasMore = true
                    searchRequest.remove("ref_types")
                    searchRequest.remove("q")
                    searchRequest.setRefType(SearchRequest.RefType.VOD)
                    searchRequest.setRefType(SearchRequest.RefType.PROGRAM)

                    // Results are flattened, clips are removed, and each item passes through the
                    // ContentDataMapper stages. Only the first item canPlay accepts continues.
                    // Whatever comes out is wrapped as unwatched, so a playable series hit ends
                    // pickContent at once. An empty result becomes null through defaultIfEmpty.
                    AppManager.getModels().searchRepository
                        .searchContent(searchRequest)
                        .flatMap(ListOrEmptyMapper)
                        .filter(ClipFilter)
                        .flatMap(ContentDataMapper(0, this))
                        .flatMap(ContentDataMapper(1, this))
                        .filter(WatchedCheckMapper(this))
                        .take(1)
                        .flatMap(ContentDataMapper(2, this))
                        .defaultIfEmpty(null)
                        .map(ContentWrapMapper(this))
                        .toBlocking()
                        .firstOrDefault(null)
                }

                "channel" -> {
                    // A channel counts as unwatched, so it wins immediately unless excludeChannels
                    // is set.
                    if (searchRequest.excludeChannels) null else Content(contentData = item, isWatched = false)
                }

                else -> {
                    null
                }
            }
            if (result != null) {
                if (!result.isWatched) {
                    return result.contentData
                }
                if (bestWatched == null) {
                    bestWatched = result
                }
            }
        }
        // This is null when no item produced a candidate.
        return bestWatched?.contentData
    }

    /**
     * The rule set is chosen by where the user is at call time, so the same item can pass in home
     * and fail out of home.
     */
    fun canPlay(contentData: ContentData): Boolean {
        return if (PlaybackUtils.isUserInHome()) {
            PlaybackUtils.inHomeWithRecordings.matches(contentData)
        } else {
            PlaybackUtils.outOfHomeWithRecordings.matches(contentData)
        }
    }

    /**
     * Program and vod count as resolvable when a saved playback position above zero exists.
     * Channel, series and shared_ref count when a recents entry exists for the contentId. Any
     * other refType returns false.
     */
    fun hasResolvableId(contentData: ContentData): Boolean {
        when (contentData.refType) {
            "program", "vod" -> {
                return AppUtils.getSavedPosition(contentData.contentId) > 0L
            }
            "channel", "series", "shared_ref" -> {
                return AppManager.getModels().recentsRepository.getRecent(contentData.contentId) != null
            }
        }
        return false
    }

    /**
     * A hit that carries children (a shared ref or tile with its assets) is replaced by those
     * children. Any other hit is passed on as it is.
     */
    fun expandContent(contentData: ContentData): Observable<ContentData> {
        return if (contentData.children.isNotEmpty()) {
            Observable.from(contentData.children)
        } else {
            Observable.just(contentData)
        }
    }

    /**
     * Loads the shared ref an episode belongs to, so that its airings, recordings and vod copies
     * can be ranked by resolveOptions. An item without a shared ref id is passed on as it is.
     */
    fun resolveReference(contentData: ContentData): Observable<ContentData> {
        val sharedRefId = contentData.sharedRefId
        // A shared_ref is passed on unchanged even if it carries a sharedRefId, and so is an item
        // whose id is empty.
        return if ("shared_ref" != contentData.refType && StringUtils.isNotEmpty(sharedRefId)) {
            ContentUtils.createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS)
                .request(ContentIdList(sharedRefId))
        } else {
            Observable.just(contentData)
        }
    }

    /**
     * On success the returned Observable emits exactly one value, because toSortedList always
     * emits a list, even an empty one. That value is the lowest-ranked playable option, or null
     * when none qualifies. For example, a recording (rank 2) and an on-air airing (rank 4) yield
     * the recording.
     */
    fun resolveOptions(contentData: ContentData): Observable<ContentData?> {
        // The children come from the in-home rule set's getPlayableChildren. They are emitted only
        // after sharedRefCompletable completes.
        return Observable.just(contentData)
            .flatMap { fetchSharedRefIfNeeded(it) }
            .flatMap { contentData ->
                sharedRefCompletable(contentData)
                    .andThen(
                        Observable.from(
                            PlaybackUtils.inHomeWithRecordings.getPlayableChildren(
                                contentData,
                                true
                            )
                        )
                    )
            }
            .distinct(ContentIdExtractor)
            .map { item ->
                RecordingPlaybackLoader.RankedItem(
                    item, when {
                        "vod".equals(item.refType, ignoreCase = true) -> 1
                        // The cases are tested in order, so a vod item that is also a recording
                        // gets rank 1. An item matching no case gets -1.
                        item.isRecording -> 2
                        item.isCatchupAvailable -> 3
                        item.type == ContentData.Type.PROGRAM && item.isOnAir -> 4
                        else -> -1
                    }
                )
            }
            .filter(ValidOptionFilter)
            .toSortedList(OptionComparator)
            .map(FirstOptionMapper)
    }

    /**
     * Only a shared_ref with no children yet is fetched by its own contentId. Everything else,
     * including a shared_ref that already has children, passes through unchanged.
     */
    private fun fetchSharedRefIfNeeded(contentData: ContentData): Observable<ContentData> {
        return if ("shared_ref" == contentData.refType && contentData.children.isEmpty()) {
            ContentUtils.createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS)
                .request(ContentIdList(contentData.contentId))
        } else {
            Observable.just(contentData)
        }
    }

    /**
     * For a shared ref, emission waits on loadSharedRefs for its content and series ids. Other
     * types complete immediately.
     */
    private fun sharedRefCompletable(contentData: ContentData): Completable {
        return when (contentData.refType) {
            "shared_ref" -> RecordingPlaybackLoader.loadSharedRefs(
                contentData.contentId,
                contentData.seriesId
            )

            else -> Completable.complete()
        }
    }

    /**
     * This supplies the distinct key in resolveOptions. A repeated contentId keeps only its first
     * item, and all null ids share one key.
     */
    private object ContentIdExtractor : Func1<ContentData, String?> {
        override fun call(contentData: ContentData): String? {
            return contentData.contentId
        }
    }

    /**
     * Drops items that got rank -1, meaning none of the ranking cases matched.
     */
    private object ValidOptionFilter : Func1<RecordingPlaybackLoader.RankedItem, Boolean> {
        override fun call(rankedItem: RecordingPlaybackLoader.RankedItem): Boolean {
            return rankedItem.rank != -1
        }
    }

    /**
     * Sorts ascending by rank, so vod (1) comes before on-air programs (4).
     */
    private object OptionComparator :
        Func2<RecordingPlaybackLoader.RankedItem, RecordingPlaybackLoader.RankedItem, Int> {
        override fun call(
            option1: RecordingPlaybackLoader.RankedItem,
            option2: RecordingPlaybackLoader.RankedItem
        ): Int {
            return option1.rank.compareTo(option2.rank)
        }
    }

    /**
     * Returns the head of the sorted list, which has the lowest rank, and returns null for an
     * empty list.
     */
    private object FirstOptionMapper :
        Func1<List<RecordingPlaybackLoader.RankedItem>, ContentData?> {
        override fun call(rankedItems: List<RecordingPlaybackLoader.RankedItem>): ContentData? {
            return if (StringUtils.isNotEmpty(rankedItems)) {
                rankedItems[0].content
            } else {
                null
            }
        }
    }

    /**
     * isWatched is the flag pickContent uses to prefer unwatched candidates over watched ones.
     */
    data class Content(val contentData: ContentData, val isWatched: Boolean)
}
