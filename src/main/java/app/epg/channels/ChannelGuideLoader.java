/*
 * Loads the live-guide list as one Single. load() creates a ProgramBatchLoader whose subject emits
 * each page of program search results, and the next page is requested from the success callback
 * until the reported total is reached. The pipeline flattens every page into hits and turns each
 * hit into a ChannelEntry keyed by its channel. It keeps only entries whose channel exists, is on
 * air and is playable, and gathers them into one list once the subject completes.
 * LocalChannelAppender then passes that list to appendLocalChannels, which adds playable channels
 * still missing from it; a failed page ends the stream with that error.
 */
package app.epg.channels;

import rx.SingleSubscriber;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.SearchDetailsResponse;

import app.util.TextBuilders;
import app.content.util.ContentUtils;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.WidgetDataCache;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgUtils;
import app.localnow.session.SessionData;
import app.aggregator.tiles.Loadable;
import app.subscribe.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ChannelGuideLoader implements Loadable<List<ChannelEntry>> {

    // Pages through the live programs, 100 per request, until all of them are loaded
    public class ProgramBatchLoader {
        /**
         * Set to false once loadedCount reaches the server's total; onSuccess uses it to decide
         * whether to ask for another page.
         */
        public boolean hasMore;
        /**
         * Running count of hits received, used as the paging offset of the next request; with a
         * total of 250 it goes 0, 100, 200, 250.
         */
        public int loadedCount;
        /**
         * Carries each page to load(). A PublishSubject does not replay, so a page reaches only a
         * subscriber that is already attached, which is why loading starts from doOnSubscribe.
         */
        public final PublishSubject<SearchDetailsResponse> responseSubject;

        private ProgramBatchLoader() {
            this.responseSubject = PublishSubject.create();
            this.loadedCount = 0;
            this.hasMore = true;
        }

        public void startLoading() {
            RemoteLogHub.getInstance().log("o", EventConstants.LogLevel.DEBUG, "Loading All Live Programs.", new Object[0]);
            loadNextBatch();
        }

        public final void loadNextBatch() {
            RemoteLogHub.getInstance().logDebug("o", "Loading next program batch.");
            // The offset of this page is the number of hits already received, and the page size is
            // 100.
            int i = this.loadedCount;
            SearchRequest searchRequest = new SearchRequest();
            searchRequest.addParam("ref_types", "program");
            searchRequest.setSort("linked_channel_number", "asc");
            searchRequest.setPaging(i, 100);
            // The window starts at the server's current time floored to 5 minutes and spans 3600
            // seconds.
            searchRequest.setLongParam("start_time", TimeUtil.floorToMinutes(TimeUtil.serverNowSeconds(), 5));
            searchRequest.setLongParam("timeslice", 3600L);
            searchRequest.addParam("regions", AppUtils.getUserRegions2());
            // The search runs on the IO scheduler, and the next request is chained from onSuccess,
            // so batches are fetched one after another and never in parallel.
            AppManager.coreManager.getGuideApi().searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, searchRequest.params).toSingle().subscribeOn(Schedulers.io()).subscribe(new SingleSubscriber() {
                @Override
                public void onError(Throwable th) {
                    RemoteLogHub remoteLogHub = RemoteLogHub.getInstance();
                    String logTag = ChannelGuideLoader.getLogTag();
                    remoteLogHub.log(logTag, EventConstants.LogLevel.ERROR, TextBuilders.concatThrowable("Failed to load program batch: ", th), new Object[0]);
                    // Forwarding the error terminates the subject, so load()'s Single fails and no
                    // further page is requested.
                    ProgramBatchLoader.this.responseSubject.onError(th);
                    th.printStackTrace();
                }

                @Override
                public void onSuccess(Object obj) {
                    SearchDetailsResponse searchDetailsResponse = (SearchDetailsResponse) obj;
                    // The page is emitted before the counters change, so its hits reach the
                    // pipeline even when it is the last page.
                    ProgramBatchLoader.this.responseSubject.onNext(searchDetailsResponse);
                    ProgramBatchLoader programBatchLoader = ProgramBatchLoader.this;
                    programBatchLoader.loadedCount = searchDetailsResponse.hits.size() + programBatchLoader.loadedCount;
                    ProgramBatchLoader programBatchLoader2 = ProgramBatchLoader.this;
                    // Hits are counted, not the page size: a total of 230 gives pages of 100, 100
                    // and 30, after which loadedCount is 230 and hasMore becomes false.
                    programBatchLoader2.hasMore = searchDetailsResponse.total > programBatchLoader2.loadedCount;
                    RemoteLogHub.getInstance().logDebug(ChannelGuideLoader.getLogTag(), TextBuilders.newBuilderOf("Program Batch loaded. Loaded ").append(ProgramBatchLoader.this.loadedCount).append(" / ").append(searchDetailsResponse.total).toString());
                    ProgramBatchLoader programBatchLoader3 = ProgramBatchLoader.this;
                    if (programBatchLoader3.hasMore) {
                        programBatchLoader3.loadNextBatch();
                    } else {
                        // Completion is what lets toList in load() emit the gathered entries.
                        programBatchLoader3.responseSubject.onCompleted();
                    }
                }
            });
        }
    }

    /**
     * Same tag as the literal used in the loader's own log calls.
     */
    public static String getLogTag() {
        return "o";
    }

    // Adds the playable channels that have no live program in the list yet
    public final List<ChannelEntry> appendLocalChannels(List<ChannelEntry> list) {
        // Ids of channels that already have a live program, so those channels are not added a
        // second time.
        HashSet hashSet = new HashSet();
        for (ChannelEntry channelEntry : list) {
            hashSet.add(channelEntry.channel.id);
        }
        // Only channels whose drmRights match "play" and that are not yet in the list are
        // considered.
        ArrayList<ChannelItem> channels = (ArrayList<ChannelItem>) (ArrayList) AppManager.coreManager.getChannelManager().getChannelList();
        String str = "play";
        Iterator<ChannelItem> it = channels.iterator();
        while (it.hasNext()) {
            ChannelItem next = it.next();
            if (AppUtils.matchesListEntry(str, next.drmRights) && !hashSet.contains(next.id)) {
                ContentData contentData = null;
                // External channels get content from cached session data only for the localnow and
                // weatherscan media ids. Any other external id, or a missing session, leaves
                // contentData null, and the channel is skipped.
                if (WidgetDataCache.isExternal(next)) {
                    String str2 = next.mediaId;
                    if ("localnow".equalsIgnoreCase(str2)) {
                        SessionData localNowSession = WidgetDataCache.getInstance().localNowData;
                        if (localNowSession != null) {
                            contentData = ContentUtils.externalToContentData(localNowSession, next.mediaId);
                        }
                    } else if ("weatherscan".equalsIgnoreCase(str2)) {
                        SessionData localNowSession2 = WidgetDataCache.getInstance().weatherScanData;
                        if (localNowSession2 != null) {
                            contentData = ContentUtils.externalToContentData(localNowSession2, next.mediaId);
                        }
                    }
                } else {
                    // Regular channels get a default TBA program as their content.
                    contentData = ContentUtils.programToContentData(EpgUtils.createDefaultTbaProgram(next.id));
                }
                if (contentData != null) {
                    list.add(new ChannelEntry(next, contentData));
                }
            }
        }
        // Returns the same list it was given, with the appended entries placed after the live
        // ones.
        return list;
    }

    @Override
    public Single<List<ChannelEntry>> load() {
        // A new loader is made on each call, so the counters and the subject are never shared
        // between loads.
        ProgramBatchLoader programBatchLoader = new ProgramBatchLoader();
        return programBatchLoader.responseSubject.doOnSubscribe(programBatchLoader::startLoading)
                .flatMap(searchDetailsResponse -> rx.Observable.from(searchDetailsResponse.hits))
                .map(searchHitDetails -> {
                    ContentData programToContentData = ContentUtils.programToContentData(searchHitDetails.result.program);
                    // The channel is looked up by the program's channel id; an unknown id gives
                    // null, and the filter below drops that entry.
                    ChannelItem channelItem = AppManager.coreManager.getChannelManager().getChannelById(programToContentData.program.channel_id);
                    return new ChannelEntry(channelItem, programToContentData);
                })
                .filter(channelEntry -> channelEntry.channel != null && channelEntry.content.isOnAir() && AppUtils.isPlayableChannel(channelEntry.channel))
                .toList()
                .map(new LocalChannelAppender(this))
                .toSingle();
    }
}
