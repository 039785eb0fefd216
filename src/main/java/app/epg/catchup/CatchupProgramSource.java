package app.epg.catchup;

import rx.functions.Func1;
import rx.internal.operators.OperatorTakeWhile;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.rest.data.ProgramData;

import app.content.util.ContentUtils;
import app.datasource.CatchupRequest;
import app.subscribe.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.InternalObservableUtils;
import rx.schedulers.Schedulers;

/**
 * Loads the catchup programs of the given channels for a 12-hour window.
 */
public class CatchupProgramSource {

    public final ContentDataSource<?> contentSource =
            ContentUtils.createDataSource(ContentDataSource.Type.CATCHUP);

    /**
     * Returns the catchup programs that start in the 12 hours before the end of the hour of
     * {@code timeSeconds}.
     */
    public Observable getCatchupPrograms(List channelId, long timeSeconds) {
        // The data source is reset at the start of every call, before the new request is built.
        contentSource.reset();
        ArrayList<String> channelIdDup = new ArrayList<>(channelId.size());
        channelIdDup.addAll(channelId);
        // With no channel ids, no request is made and an empty stream is returned.
        if (channelIdDup.isEmpty()) {
            return Observable.empty();
        }
        // Window ends at the end of the hour of timeSeconds. For 91800: lowerBound 90000, start
        // 50400, end 93600, so programs starting in [50400, 93600) are kept.
        long lowerBound = timeSeconds - (timeSeconds % 3600L);
        long startTimeSec =
                lowerBound
                        + 3600L
                        - 43200L;
        long lastTimeSec = startTimeSec + 43200L;
        // this is the check for tile's end-time (suspension_time) to check whether to show
        // or not tile in catchup time.
        long lastWatchableTime = TimeUtil.serverNowSeconds();
        CatchupRequest request = new CatchupRequest();
        request.channelIds.addAll(channelIdDup);
        request.startTime = startTimeSec;
        request.timeslice = 43200L;
        Observable<ContentData> programs = contentSource.request(request);
        // Repeat the request while hasMore() returns true.
        Func1 repeatHandler = (Func1<Observable, Observable>) completions -> {
            Func1 hasMore = (Func1<Void, Boolean>) v -> contentSource.hasMore();
            OperatorTakeWhile takeWhile = new OperatorTakeWhile<>(hasMore);
            return completions.lift(takeWhile);
        };
        return programs.repeatWhen(repeatHandler, Schedulers.trampoline())
                .subscribeOn(Schedulers.trampoline())

                // Keep the programs that start within the window and are not suspended before now.
                .filter((Func1<ContentData, Boolean>)
                        programData -> {
                            ProgramData programDetails = programData.program;
                            long endTime = programDetails.suspension_time;
                            long startTime = programDetails.start_time;
                            // A suspension_time of 0 always passes, as a program with no end;
                            // otherwise it must not be earlier than now.
                            return (startTimeSec <= startTime
                                    && startTime < lastTimeSec
                                    && ((endTime == 0) || (endTime >= lastWatchableTime)));
                        });
    }
}
