/*
 * Pages through guide search results for programs and emits them as content items, keeping only
 * hits that are airing now and have a channel. createSearchRequest builds the base request with
 * start time, timeslice, regions and play key. fetch adds the program ref type, the channel-number
 * sort and the current offset, then calls the guide API on an io thread. Each response advances
 * offset and sets hasMore, so successive fetch calls walk forward page by page until reset zeroes
 * offset.
 */
package app.datasource;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SearchHitDetails;

import app.content.util.ContentUtils;
import app.subscribe.TimeUtil;
import app.content.AppUtils;
import d.a.a.a.b.epg.ChannelItem;

import rx.schedulers.Schedulers;

/**
 * Content data source for live programs
 */
public class LiveProgramDataSource extends ContentDataSource {
    @Override
    public boolean isAvailable() { return false; }
    public int initialPageSize = 5;
    public int pageLimit = 60;
    /**
     * Number of hits already consumed. It is shared across fetch calls and rewound by reset.
     */
    public int offset = 0;

    public LiveProgramDataSource() {
        super(Type.LIVE, SearchRequest.class);
    }

    public LiveProgramDataSource(Type type) {
        super(type, SearchRequest.class);
    }

    @Override
    public void reset() {
        super.reset();
        offset = 0;
    }

    @Override
    public Observable fetch(Object request) {
        SearchRequest searchRequest = (SearchRequest) request;
        searchRequest.setOfferIds();
        searchRequest.setParam("ref_types", "program");
        searchRequest.setSort("linked_channel_number", "asc");
        searchRequest.setPaging(offset, pageLimit);

        return AppManager.coreManager.getGuideApi().searchDetails(
                searchRequest.cacheTime, searchRequest.params)
                .subscribeOn(Schedulers.io())
                .flatMap(response -> {
                    // Example: total 130 with pageLimit 60 gives offsets 60, 120 and 130, and
                    // hasMore stays true until the third page. An empty page stops paging even if
                    // total is larger.
                    offset += response.hits.size();
                    hasMore = response.hits.size() > 0 && response.total > offset;
                    return Observable.from(response.hits);
                })
                .doOnNext((Action1<SearchHitDetails>) details -> {
                    // Hits without channel data get it from the channel manager by the program's
                    // channel_id. An unknown id leaves it null, and the filter below then drops
                    // the hit.
                    if (details.result.channel == null) {
                        ChannelItem channelItem = AppManager.coreManager
                                .getChannelManager().getChannelById(details.result.program.channel_id);
                        details.result.channel = channelItem != null ? channelItem.channelData : null;
                    }
                }).filter((Func1<SearchHitDetails, Boolean>) this::isRecordableWithChannel)
                .map(hit -> ContentUtils.programToContentData(hit.result.program));
    }

    @Override
    public Object getRequestData() {
        return createSearchRequest();
    }

    public SearchRequest createSearchRequest() {
        // initialPageSize (5) is passed as the minute argument to floorToMinutes, so changing it
        // moves the start time.
        long startTime = TimeUtil.floorToMinutes(TimeUtil.serverNowSeconds(), initialPageSize);
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.setLongParam("start_time", startTime);
        searchRequest.setLongParam("timeslice", 3600L);
        searchRequest.setParam("regions", AppUtils.getUserRegions2());
        searchRequest.setParam("drm_rights", AppManager.getPlayKey());
        return searchRequest;
    }

    public final boolean isRecordableWithChannel(SearchHitDetails hit) {
        ProgramData program = hit.result.program;
        // Requires a program, that RecordingUtils reports it as airing, and a resolved channel.
        return program != null && RecordingUtils.INSTANCE.isProgramAiring(program)
                && hit.result.channel != null;
    }
}
