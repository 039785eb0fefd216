/*
 * Gathers every version of one item, ranks them by how they can be watched, and splits them into
 * the inherited playable and upcoming lists. When recordings apply, the shared-ref recording is
 * synced first, and only then are the playable items read, so the list reflects the sync. Items
 * are de-duplicated by contentId, ranked, sorted, and placed in one of the two lists by purchase
 * availability. Each list is finally trimmed to its featured content.
 */
package app.content2;

import rx.Completable;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;

import app.captions.ReceiverOwner;
import app.offers.ContentOfferChecker;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;

import java.util.List;

/**
 * Builds the playable and upcoming lists for one item from its shared-ref recording sync and the
 * items ReceiverOwner reports as playable.
 */
public class RecordingPlaybackLoader extends AbstractContentList
{
    /**
     * The item whose shared ref id, series id and playable items drive loadContent.
     */
    public ContentData contentItem;

    public RecordingPlaybackLoader(ContentData contentItem)
    {
        this.contentItem = contentItem;
    }

    /**
     * Loads the content and sorts it into playable and upcoming items.
     * @return The observable to represent the content.
     */
    @Override
    public Observable<ContentData> loadContent()
    {
        // Observable.defer delays reading ReceiverOwner.getPlayableItems until the shared-ref sync
        // has completed. distinct then keeps the first item for each contentId.
        return loadSharedRefs(contentItem.getSharedRefId(), contentItem.seriesId)
                .andThen(Observable.defer((Func0<Observable<ContentData>>) () -> Observable.from(ReceiverOwner.getPlayableItems(contentItem))))
                .distinct(ContentIdSelector.INSTANCE)
                .map(item -> {
                    // Ranks, lowest first: VOD 1, playable recording 2, catch-up 3, program on air
                    // now 4, recorded but not playable 5. Anything else keeps -1 and is filtered
                    // out, including a recording that is neither playable nor recorded. Example: a
                    // VOD copy and an on-air airing with different contentIds sort as VOD first,
                    // then the airing.
                    int rank = -1;

                    if ("vod".equalsIgnoreCase(item.refType))
                    {
                        rank = 1;
                    }
                    else if (item.isRecording())
                    {
                        if (RecordingUtils.instance.isContentPlayable(item))
                        {
                            rank = 2;
                        }
                        else if (RecordingUtils.instance.isContentRecorded(item))
                        {
                            rank = 5;
                        }
                    }
                    else if (item.isCatchupAvailable())
                    {
                        rank = 3;
                    }
                    else if (item.dataType == ContentData.Type.PROGRAM && item.isOnAir())
                    {
                        rank = 4;
                    }

                    // After the filter, ranks lie within 1 to 5, so the a.rank - b.rank comparator
                    // cannot overflow.
                    return new RankedItem(item, rank);
                })
                .filter(ranked -> ranked.rank != -1)
                .toSortedList((a, b) -> a.rank - b.rank)
                // emit the sorted items one by one
                .flatMap(Observable::from)
                .map(ItemDataMapper.INSTANCE)
                .doOnNext((Action1<ContentData>) item -> {
                    // Purchase availability, not rank, decides which list an item goes to; within
                    // each list, items keep their rank order.
                    if (ContentOfferChecker.isAvailableForPurchase(item))
                    {
                        playableItems.add(item);
                    }
                    else
                    {
                        upcomingItems.add(item);
                    }
                }).doOnCompleted(() -> {
                    // Runs after every item has been added. The same list objects are refilled
                    // with the featured picks rather than reassigned.
                    List<ContentData> playables = ContentUtils.pickFeaturedContent(playableItems);
                    List<ContentData> upcomings = ContentUtils.pickFeaturedContent(upcomingItems);

                    playableItems.clear();
                    playableItems.addAll(playables);

                    upcomingItems.clear();
                    upcomingItems.addAll(upcomings);
                });
    }

    /**
     * Syncs the shared recording only when recordings2 is enabled and the series has recordings.
     * Otherwise it returns Completable.complete() right away.
     */
    public static Completable loadSharedRefs(String sharedRefId, String seriesId)
    {
        // Both the feature flag and the series having recordings are required; otherwise no fetch
        // or sync is started.
        if (FeatureFlags.getEnableRecordings() && RecordingUtils.instance.hasSeriesRecordings(seriesId))
        {
            // Only the first shared ref in the response is converted. A null response or an empty
            // ref list maps to null, and that null is what syncSharedRecording receives.
            return ContentUtils.fetchSharedRefDetails(sharedRefId)
                    .toSingle()
                    .map(response -> response != null && StringUtils.hasItems(response.shared_refs) ?
                            ContentUtils.sharedRefToContentData(response.shared_refs.get(0)) : null)
                    .flatMapCompletable((Func1<ContentData, Completable>) RecordingManager.instance::syncSharedRecording);
        }
        else
        {
            return Completable.complete();
        }
    }

    /**
     * Pairs a content item with its rank so the stream can be sorted by rank and then unwrapped by
     * ItemDataMapper.
     */
    public static class RankedItem
    {
        public int rank;
        public ContentData content;

        public RankedItem(ContentData content, int rank)
        {
            this.content = content;
            this.rank = rank;
        }
    }
}
