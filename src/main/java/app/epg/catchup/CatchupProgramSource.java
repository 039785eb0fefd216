package app.epg.catchup;

import c0.e0.n;
import c0.f0.a.q1;
import c0.p;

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
    public p getCatchupPrograms(List channelId, long timeSeconds) {
        // The data source is reset at the start of every call, before the new request is built.
        contentSource.reset();
        ArrayList<String> channelIdDup = new ArrayList<>(channelId.size());
        channelIdDup.addAll(channelId);
        // With no channel ids, no request is made and an empty stream is returned.
        if (channelIdDup.isEmpty()) {
            return EmptyObservableHolder.g;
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
        p<ContentData> programs = contentSource.request(request);
        // Repeat the request while contentReplaySync() returns true.
        n repeatHandler = (n<p, p>) completions -> {
            n hasMore = (n<Void, Boolean>) v -> contentSource.contentReplaySync();
            q1 takeWhile = new q1<>(hasMore);
            return p.b(new c0.f0.a.r_2(completions.f_3, takeWhile));
        };
        n repeatDematerializer = InternalObservableUtils.a(repeatHandler);
        return p.b(new c0.f0.a.c0_2(programs, repeatDematerializer, false, true, Schedulers.trampoline()))
                .b(Schedulers.trampoline())

                // Keep the programs that start within the window and are not suspended before now.
                .d((n<ContentData, Boolean>)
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
