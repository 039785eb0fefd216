/*
 * Resolves the recents list into content items and emits them in the order the recents service
 * returned. The list is fetched on subscription, either for a RecentsQuery or in full, and its ids
 * are split by ref_type into on-demand, recording, program and channel groups. Each group is
 * resolved by its own source, mostly on io threads. The results are merged, deduplicated and
 * indexed by contentId. A final pass walks the recents entries in order, keeps those that resolved
 * and are playable for the user's location, and then drops expired items.
 */
package app.datasource;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.Recording;

import app.captions.ReceiverOwner;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.paging.SeriesIdsRequest;
import d.a.a.recents.RecentsEntry;
import d.a.a.recents.RecentsQuery;
import d.a.a.recents.RecentsRepository;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.internal.operators.EmptyObservableHolder;
import rx.schedulers.Schedulers;

/**
 * Content data source for recently watched content.  This data source preserves
 * the recently watched order of the items returned by the Recents service.
 */
public class RecentlyWatchedDataSource extends ContentDataSource {
    @Override
    public boolean isAvailable() { return true; }
    // request controls
    public boolean playableOnly;
    /**
     * When true, the on-demand lookup and the final pass skip the out-of-home playability checks.
     */
    public boolean includeAll = false;
    /**
     * When true, the item now playing is kept in the results.
     */
    public boolean includeHidden = false;

    public RecentlyWatchedDataSource() {
        super(Type.RECENTLY_WATCHED, null);
    }

    public RecentlyWatchedDataSource(boolean includeAll) {
        super(Type.RECENTLY_WATCHED, null);
        this.includeAll = includeAll;
    }

    @Override
    public Observable<ContentData> fetch(Object request) {
        return Single.defer(() -> {
            RecentsRepository rcRepository = AppManager.coreManager.getRecentsRepository();
            if (request instanceof RecentsQuery) {
                RecentsQuery query = (RecentsQuery) request;
                // playableOnly and includeHidden are set as a side effect of the query and read by
                // every lookup below. A fetch without a query keeps their previous values.
                playableOnly = query.excludeCompleted;
                includeHidden = query.includeLocal;
                return rcRepository.fetchRecents(query);
            }
            return rcRepository.fetchAll();
        })
        .toObservable().flatMap(recentsList -> {
            // An empty list completes at once and leaves hasMore unchanged.
            if (StringUtils.isEmpty(recentsList)) {
                return Observable.empty();
            }

            // The whole list is resolved in one pass, so there is never a second page.
            hasMore = false;
            String currentRefId = ReceiverOwner.getCurrentPlaybackId();
            List<String> channelIds = new ArrayList<>();
            List<String> recordingIds = new ArrayList<>();
            List<String> programIds = new ArrayList<>();
            List<String> vodIds = new ArrayList<>();

            for (RecentsEntry recentsEntry : recentsList) {
                final RecentsListItem item = recentsEntry.item;
                // Skips the entry that matches the current playback id, ignoring case, unless
                // hidden items are included.
                if (!includeHidden && currentRefId.equalsIgnoreCase(item.ref_id)) {
                    continue;
                }
                // Ref types other than recording, vod, program and channel fall through every
                // branch below and are dropped.
                String refId = item.ref_id;
                String refType = item.ref_type;
                // group the ids by their reference type
                if ("recording".equalsIgnoreCase(refType)) {
                    recordingIds.add(refId);
                } else if ("vod".equalsIgnoreCase(refType)) {
                    vodIds.add(refId);
                } else if ("program".equalsIgnoreCase(refType)) {
                    programIds.add(refId);
                } else if ("channel".equalsIgnoreCase(refType)) {
                    channelIds.add(refId);
                }
            }

            // Filled as items arrive from the merged lookups and read afterwards to rebuild the
            // recents order. It is keyed by contentId, which the final pass matches against each
            // entry's ref_id.
            final Map<String, ContentData> contentDataMap = new HashMap<>();
            // Starts empty so each lookup below merges itself in only when it has ids.
            Observable<ContentData> contentObservable = Observable.empty();
            // Lookup vod and connect assets by series id
            if ((includeAll || !AppUtils.isUserOutOfHome()
                    || ReceiverOwner.isVodOohEnabled()) && !vodIds.isEmpty()) {
                // A pageSize of -1 means no limit. Example: pageSize 10 with 14 vod ids sends only
                // the first 10 in the series-ids request.
                final List<String> vodIdsSublist = vodIds.size() > pageSize && pageSize != -1 ?
                        vodIds.subList(0, pageSize) : vodIds;
                final SeriesIdsRequest seriesIdsRequest = new SeriesIdsRequest(vodIdsSublist);
                Observable vodObservable = AppManager.coreManager.getSearchRepository()
                        .fetchOnDemandContent(seriesIdsRequest).flatMap(vodResponse -> {
                            List<ContentData> vodPrograms = new ArrayList<>();
                            if (StringUtils.hasItems(vodResponse.contents)) {
                                for (Object program : vodResponse.contents) {
                                    ContentData contentData = (ContentData) program;
                                    // only the first two content types are on-demand items
                                    int ordinal = contentData.contentType.ordinal();
                                    if (ordinal == 0 || ordinal == 1) {

                                        // An item is playable when it has vod data whose
                                        // drm_rights contain "play". With playableOnly set, the
                                        // other items are dropped.
                                        boolean playable = contentData.vod != null
                                                && AppUtils.matchesListEntry("play",
                                                                                  contentData.vod.drm_rights);
                                        if (playableOnly) {
                                            if (playable) {
                                                vodPrograms.add(contentData);
                                            }
                                        } else {
                                            vodPrograms.add(contentData);
                                        }
                                    }
                                }
                            }

                            return Observable.from(vodPrograms);
                        })
                        .subscribeOn(Schedulers.io());
                // Each lookup subscribes on an io thread, so merged lookups can run at the same
                // time and their items arrive in no fixed order.
                contentObservable = Observable.merge(contentObservable, vodObservable);
            }

            // Local recordings lookup by ref_id
            if (!recordingIds.isEmpty() &&
                    ReceiverOwner.allowsOutOfHomePlayback()) {
                // Recordings come from the in-home or the out-of-home holder, depending on where
                // the user is. getPlayableRecordings selects among the recorded ids.
                final List<Recording> localRecordings = (ReceiverOwner.isUserInHome()
                        ? ReceiverOwner.inHomeWithRecordings : ReceiverOwner.outOfHomeWithRecordings)
                        .getPlayableRecordings(recordingIds);

                if (StringUtils.hasItems(localRecordings)) {
                    RecordingManager recordingManager = RecordingManager.instance;
                    // With playableOnly, program details are fetched for the recordings; otherwise
                    // the recordings are converted directly.
                    Observable requestSequence =
                            (playableOnly ?
                                    recordingManager.fetchProgramsForRecordings(localRecordings, true)
                                    : recordingManager.toContentObservable(localRecordings));
                    contentObservable = Observable.merge(contentObservable, requestSequence.subscribeOn(Schedulers.io()));
                }
            }

            // Program lookup by ref_id
            if (!programIds.isEmpty()) {
                // All program ids go out in one joined request.
                final String programIdsList = StringUtils.join(programIds);
                Observable programObservable = AppManager.coreManager.getGuideApi().getProgramByIds(programIdsList)
                        .flatMap((ProgramResponse programResponse) -> Observable.from(programResponse.programs))
                        .filter((ProgramData program) -> {
                            ContentData programData = ContentUtils.programToContentData(program);
                            // The DRM right checked depends on catch-up: "catchup" when it is
                            // available, else "play".
                            final String drmAction = programData.isCatchupAvailable() ? "catchup" : "play";
                            boolean isPlayable = AppUtils.matchesListEntry(drmAction, program.drm_rights);
                            boolean catchupAvailable = program.is_catchup_enabled
                                    && program.suspension_time >= TimeUtil.serverNowSeconds();
                            // Keeps programs that are not on air and whose catch-up is enabled and
                            // not yet suspended, meaning suspension_time is at or after server
                            // now. playableOnly also requires the DRM right.
                            return catchupAvailable && (!playableOnly || isPlayable) && !programData.isOnAir();
                        })
                        .map(ContentUtils::programToContentData)
                        .subscribeOn(Schedulers.io());
                contentObservable = Observable.merge(contentObservable, programObservable);
            }

            // Channel lookup by ref_id
            if (!channelIds.isEmpty()) {
                final List<ContentData> channelDatas = new ArrayList<>();
                // Channels are looked up synchronously. They are kept only when the channel
                // manager knows them and they hold the "play" right.
                for (String channelId : channelIds) {
                    ChannelItem channel = AppManager.coreManager.getChannelManager()
                            .getChannelById(channelId);
                    if (channel != null && AppUtils.matchesListEntry("play", channel.drmRights)) {
                        channelDatas.add(ContentUtils.channelToContentData(channel));
                    }
                }
                contentObservable = Observable.merge(contentObservable, Observable.from(channelDatas));
            }

            // Restore the order and disposition of the returned programs
            return contentObservable
                    .distinct((Func1<ContentData, String>) contentData -> {
                        // Recordings are deduplicated by program_id and other items by contentId.
                        // A recording and a program for the same program therefore collapse to
                        // whichever arrives first.
                        Recording recording = contentData.recording;
                        return recording != null ?
                                recording.program_id : contentData.contentId;
                    })
                    .doOnNext((Action1<ContentData>) contentData -> contentDataMap.put(contentData.contentId, contentData))
                    .toList()
                    .flatMap(list -> {
                        // The merged list itself is unused; order comes from the recents entries,
                        // and a ref_id listed twice yields its item twice.
                        final List<ContentData> orderedResults = new ArrayList<>();
                        for (RecentsEntry recentEntry : recentsList) {
                            ContentData result = contentDataMap.get(recentEntry.item.ref_id);
                            // Out of home, an item must also be playable now, unless includeAll is
                            // set.
                            if (result != null && (includeAll || !AppUtils.isUserOutOfHome()
                                    || ReceiverOwner.isPlayableNow(result))) {
                                orderedResults.add(result);
                            }
                        }
                        // Expired items are then removed by the isNotExpired filter.
                        return Observable.from(orderedResults);
                    });
        })
        .filter(ContentUtils::isNotExpired);
    }
}
