/*
 * Fetches catch-up programs for a CatchupRequest as ContentData. A guide search is built at
 * subscription time and sent through the guide API of AppManager.coreManager. Its hits are
 * flattened, filtered to those carrying a program, and converted. Results come newest first by
 * start time, in pages of 100 from the inherited pageCount. Each response updates the inherited
 * hasMore, and failures end the stream quietly.
 */
package app.datasource;

import rx.functions.Func0;
import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchHitDetails;

import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;

import java.util.Collections;

import rx.internal.operators.EmptyObservableHolder;

public class CatchupDataSource extends ContentDataSource<CatchupRequest> {

    public CatchupDataSource() {
        super(Type.CATCHUP, CatchupRequest.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable<ContentData> fetch(final CatchupRequest request) {
        // Deferring means channelIds, startTime, timeslice and pageCount are read when a
        // subscriber arrives, and each subscription builds a fresh SearchRequest.
        return Observable.defer(new Func0<Observable<ContentData>>() {
            @Override
            public Observable<ContentData> call() {
                String program_channel_id = StringUtils.join(Collections.unmodifiableList(request.channelIds));

                SearchRequest req = new SearchRequest();

                req.putString("ref_types", "program");
                req.putString("sort_by", "start_time");

                req.putString("sort_direction", "desc");

                req.putString("is_catchup_enabled", String.valueOf(true));
                req.putLong("start_time", request.startTime);
                req.putLong("timeslice", request.timeslice);

                // When the joined channel ids have no text, no channel_id parameter is sent and
                // the search is not narrowed by channel.
                if (StringUtils.hasText(program_channel_id)) {
                    req.putString("channel_id", program_channel_id);
                }

                req.setPaging(pageCount, 100);

                // Because of onErrorResumeNext at the end, a failure anywhere in this chain
                // completes the stream after any items already emitted, and hasMore keeps its last
                // value.
                return AppManager.coreManager.getGuideApi()
                        .searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, req.params)
                        .flatMap(new Func1<SearchDetailsResponse, Observable<SearchHitDetails>>() {
                            @Override
                            public Observable<SearchHitDetails> call(SearchDetailsResponse searchResponse) {
                                RemoteLogHub.getInstance().log("CatchupDataSource", EventConstants.LogLevel.VERBOSE,
                                        "Got {} hits", searchResponse.hits.size());
                                // Another page is assumed only if this one had hits and total
                                // exceeds hits plus pageCount: total 250, pageCount 100 and 100
                                // hits gives 250 > 200, so true.
                                hasMore = searchResponse.hits.size() > 0
                                        && searchResponse.total > searchResponse.hits.size() + pageCount;
                                return Observable.from(searchResponse.hits);
                            }
                        })
                        .filter(new Func1<SearchHitDetails, Boolean>() {
                            @Override
                            public Boolean call(SearchHitDetails details) {
                                SearchHitDetails.Result r = details.result;
                                // Dropping hits without a result or program lets the map below
                                // read item.result.program without a null check.
                                return r != null && r.program != null;
                            }
                        })
                        .map(new Func1<SearchHitDetails, ContentData>() {
                            @Override
                            public ContentData call(SearchHitDetails item) {
                                return ContentUtils.programToContentData(item.result.program);
                            }
                        })
                        .onErrorResumeNext(Observable.<ContentData>empty());
            }
        });
    }
}
