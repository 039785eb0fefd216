/*
 * Saves recents items for played content. The add methods build one item for the program, plus
 * series, shared_ref and channel items where they apply, and sendRecents hands the list to the
 * core recents repository. pendingRecentsCount and recentsLatch are static state shared with
 * RecentsSubscriber, which lowers the count as each save finishes and then calls
 * releaseRecentsWaiter. waitForRecentsToFinish lets a caller block until those saves settle, for
 * up to five seconds.
 */
package app.base;

import rx.Completable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.Recording;

import app.track.model.StringUtils;
import app.subscribe.TimeUtil;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import d.a.a.a.b.epg.ProgramItem;
import app.content.util.ContentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class RecentsManager {

    static final String TAG = "o0";

    /**
     * Goes up by one for each sendRecents call and down by one for each finished save; zero means
     * no save is in flight.
     */
    public static int pendingRecentsCount = 0;
    /**
     * Null until the first wait that finds saves pending; each such wait replaces it with a new
     * latch of count one.
     */
    public static CountDownLatch recentsLatch;

    /**
     * Utility method to assemble and call the core method to add recents
     * This method creates a recent item for each of the series, shared, program and channel
     *
     * @param programItem     The live content item
     * @param streamPosition  The position when the content was stopped
     */

    public static void addLiveRecents(ProgramItem programItem, long streamPosition) {
        if (programItem == null || programItem.getProgram() == null) {
            return;
        }
        logDebug("Add Recents for live program. streamPosition = " + streamPosition);
        ContentData theProgram = ContentUtils.programToContentData(programItem.getProgram());
        List<RecentsListItem> recentsList = buildRecentsList(theProgram, streamPosition);

        // The channel item goes last. For a non-movie with a shared ref id, the list sent is
        // program, series, shared_ref, channel: four items in one save.
        RecentsListItem channelItem = createChannelRecent(programItem);
        recentsList.add(channelItem);

        sendRecents(recentsList);
    }

    public static Completable waitForRecentsToFinish() {
        return Completable.create((Completable.OnSubscribe) (completableSubscriber) -> {
            // The wait runs when the Completable is subscribed and blocks the subscribing thread;
            // with nothing pending it completes at once.
            if (pendingRecentsCount > 0) {
                recentsLatch = new CountDownLatch(1);

                RemoteLogHub.getInstance()
                        .log(TAG, EventConstants.LogLevel.DEBUG, "waitForRecentsEventToFinish, Pending RecentsEvents", new Object[0]);

                // we wait for the pending recents calls to finish
                try {
                    // A timeout or an interrupt is only logged, and the Completable still
                    // completes normally rather than with an error.
                    boolean awaitResult = recentsLatch.await(5, TimeUnit.SECONDS);

                    if (!awaitResult)
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Timed out waiting for recents event to finish", new Object[0]);

                } catch (InterruptedException e) {
                    RemoteLogHub.getInstance()
                            .log(TAG, EventConstants.LogLevel.ERROR, "waitForRecentsEventToFinish, Interrupted thread {}", new Object[]{e.getMessage()});
                }
            }

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "waitForRecentsEventToFinish, Done.", new Object[0]);
            completableSubscriber.onCompleted();
        });
    }

    /**
     * Utility method to assemble and call the core method to add recents
     * This method creates a recent item for each of the catchup item
     *
     * @param programItem         The live content item corresponding to a catchup program
     * @param recording           The recording corresponding to catchup program
     * @param streamPosition      The position when the content was stopped
     * @param addChannelRecent    Flag to trigger channel specific recents
     */
    public static void addCatchupRecents(ProgramItem programItem, Recording recording, long streamPosition,
                                         boolean addChannelRecent) {
        logDebug("Add recents for catchup");
        // Unlike addLiveRecents there is no null guard here, so programItem and its program must
        // be non-null.
        ProgramData program = programItem.getProgram();
        ContentData content = ContentUtils.mergeRecordingWithProgram(recording, program, true);
        // The merged content is forced to a program reference keyed by the program's id, whatever
        // the recording supplied.
        content.dataType = ContentData.Type.PROGRAM;
        content.refType = "program";
        content.contentId = program.id;

        List<RecentsListItem> recentsList = buildRecentsList(content, streamPosition);

        if (addChannelRecent) {
            RecentsListItem channelItem = createChannelRecent(programItem);
            recentsList.add(channelItem);
        }

        sendRecents(recentsList);
    }

    /**
     * Returns one to three items, all built from the same content and position. The program item
     * always comes first. A series item follows unless AppUtils.containsIgnoreCase finds movies
     * among the sku ids, then a shared_ref item when the shared ref id is non-empty. A movie with
     * a shared ref gives two items.
     */
    public static List<RecentsListItem> buildRecentsList(ContentData contentData, long streamPosition) {
        List<RecentsListItem> recentsList = new ArrayList<RecentsListItem>();
        RecentsListItem recent;

        //Add program item to recents
        recent = AppUtils.buildRecentsItem(contentData, streamPosition);
        recentsList.add(recent);

        // add series to recents
        if (!AppUtils.containsIgnoreCase("movies", contentData.getSkuIds())) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Recents Add Series", new Object[0]);
            recent = AppUtils.buildRecentsItem(contentData, streamPosition);
            recent.ref_type = "series";
            recent.ref_id = contentData.seriesId;
            recent.creation_time = TimeUtil.serverNowMillis();
            recentsList.add(recent);
        }

        // add shared to recents
        recent = null;
        if (StringUtils.isNotEmpty(contentData.getSharedRefId())) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Recents Add Shared", new Object[0]);
            recent = AppUtils.buildRecentsItem(contentData, streamPosition);
            recent.ref_type = "shared_ref";
            recent.ref_id = contentData.getSharedRefId();
            recent.creation_time = TimeUtil.serverNowMillis();
        }

        if (recent != null)
            recentsList.add(recent);

        return recentsList;
    }

    public static RecentsListItem createChannelRecent(ProgramItem programItem) {

        logDebug("Recents Add Channel");
        RecentsListItem channelItem = new RecentsListItem();
        channelItem.ref_type = "channel";
        channelItem.ref_id = programItem.program.channel_id;
        channelItem.creation_time = TimeUtil.serverNowMillis();
        // Channel items always start at position zero, and both position and duration are stored
        // as strings.
        channelItem.current_stream_position = String.valueOf(0);
        channelItem.duration = String.valueOf(programItem.program.duration);
        channelItem.category = StringUtils.formatCategory(programItem.getProgram().category);
        return channelItem;
    }

    public static void releaseRecentsWaiter() {
        // Releases only once every pending save has finished. With two saves in flight, the first
        // completion leaves the waiter blocked and the second frees it. A missing or
        // already-released latch is left alone.
        if (pendingRecentsCount == 0) {
            if (recentsLatch == null || recentsLatch.getCount() == 0)
                return;

            recentsLatch.countDown();
        }
    }

    public static void sendRecents(List<RecentsListItem> list) {
        final Single<Boolean> recentsObservable = AppManager.coreManager.getRecentsRepository().saveRecents(list);
        // Counted before subscribing, so a save that finishes during subscribe still brings the
        // count back to zero and releases the waiter, instead of dipping to minus one and skipping
        // the release.
        pendingRecentsCount++;

        recentsObservable.subscribe(new RecentsSubscriber());
    }

    public static void logDebug(String message) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, message, new Object[0]);
    }
}
