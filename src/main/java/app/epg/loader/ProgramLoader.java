/*
 * Builds the guide's program grid by paging a program search forward in time and regrouping the
 * results into half-hour windows, which are pushed to the windows subject. startLoading starts a
 * WindowLoader run, which issues requests through a SearchSession and splits each batch into
 * TimeWindow objects. It titles each window relative to today, tomorrow or a later weekday and
 * emits it. The run repeats until six windows have gone out or the three-day range is used up,
 * then clears the loading flag and asks the host to refresh its empty state. The current window,
 * the session and nextStart persist across batches, so one window can gather programs from several
 * pages.
 */
package app.epg.loader;

import static com.symerex.client.connect.core.log.event.EventConstants.LogLevel.DEBUG;
import static com.symerex.client.connect.core.log.event.EventConstants.LogLevel.ERROR;

import android.text.format.DateUtils;

import rx.Observable;
import rx.Subscriber;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.ondemand.SearchRequest;

import app.animation.StringIds;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.VendingSkus;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.data.contracts.Handle;
import app.epg.EpgFilterSettings;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * This class works as the data representation of IPG
 */
public class ProgramLoader implements Handle {

  private static final String             TAG = getLogTag();
  public final EpgFilterSettings filters;
  /**
   * Epoch seconds of the first window; matched against window starts to choose the On Now title
   * and used as the base of the three-day load range.
   */
  public final long             startTime;
  public final Date            windowStart;
  public final Date            tomorrowStart;
  public final Date            dayAfterTomorrowStart;
  public PublishSubject<TimeWindow> windows;
  public LoaderHost           host;
  public WindowLoader         loader;
  /**
   * Epoch seconds where the next search session begins; advanced by one timeSlice whenever a
   * session is created.
   */
  public long                 nextStart;
  /**
   * Blocks a second run in startLoading; set when a run starts and cleared only when it completes
   * without chaining another batch.
   */
  public boolean                   loading;

  public ProgramLoader(EpgFilterSettings filters, LoaderHost host) {
    loading = false;
    loader = new WindowLoader();

    this.filters = filters;
    windows = PublishSubject.create();
    // Dividing by 1000 keeps every time in this class in epoch seconds, the unit compared against
    // the program start and end times below.
    startTime = TimeUtil.floorToHalfHour(System.currentTimeMillis() / 1000);
    nextStart = startTime;
    // The calendar works in milliseconds, so the seconds value is multiplied back.
    Calendar cal = TimeUtil.calendarOf(startTime * 1000);
    windowStart = cal.getTime();

    // calculate tomorrow and dayAfterTomorrow date for headers display
    cal.add(Calendar.DATE, 1);
    // Zeroing the time fields after adding a day gives midnight at the start of tomorrow; adding
    // one more day keeps midnight and gives the start of the day after.
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    tomorrowStart = cal.getTime();
    cal.add(Calendar.DATE, 1);
    dayAfterTomorrowStart = cal.getTime();

    this.host = host;
    RemoteLogHub.getInstance().log(TAG, DEBUG, "Start Time = " + TimeUtil.formatDate("h:mm a", windowStart));
  }

  public void startLoading() {
    // A run already in progress keeps feeding windows, so a repeated call is ignored.
    if (loading) {
      return;
    }
    loader.startLoading();
  }

  public class WindowLoader {

    /**
     * Four hours in seconds: 4 * 3,600,000 ms / 1000 = 14,400, the span each new search session
     * covers.
     */
    public long timeSlice     = 4 * DateUtils.HOUR_IN_MILLIS / 1000;
    public SearchSession session;

    /**
     * The window being filled; it outlives a batch and is only emitted once a later program falls
     * outside it or its session has no more results.
     */
    public TimeWindow       window;
    /**
     * Reset only in startLoading, so it counts windows across all the chained loadNextBatch calls
     * of one run.
     */
    public int              emittedCount;

    void startLoading() {
      getOuter().loading = true;
      emittedCount = 0;

      // update loading progressbar
      FilteredLiveFragment guide = (FilteredLiveFragment) host;
      // The host must be a FilteredLiveFragment or this cast throws; UI updates go through its
      // mainHandler because the search below runs on an io scheduler.
      guide.mainHandler.post(() -> guide.showContentView());

      loadNextBatch();
    }

    /**
     * Load next batch of programs from server according to the current nextStart and filters. Process
     * and separate the batch to {@link TimeWindow}s and emit the windows
     */
    public final void loadNextBatch() {
      // defer runs the session check at subscription time, so each call sees the session and
      // nextStart left by the previous batch; toList then gathers one request's results into a
      // single list.
      Observable
          .defer(() -> {
            // start a new search request session if we don't have one or the current one is depeleted
            RemoteLogHub.getInstance().log(TAG, DEBUG, "Loading next request...");
            if (session == null || !session.hasMore()) {
              SearchRequest request = new SearchRequest();
              request.setRegion( AppUtils.getUserRegions2());
              request.setParam("drm_rights", AppManager.getPlayKey());
              request.setRefType(SearchRequest.RefType.PROGRAM);
              request.setSort("start_time", "asc");
              request.setParam("start_time", Long.toString(nextStart));
              request.setParam("timeslice", Long.toString(timeSlice));
              LiveFilter liveFilter = filters.liveFilter;
              if (StringUtils.isNotEmpty(liveFilter.category)) {
                request.setParam("category", liveFilter.category);
              }
              if (StringUtils.isNotEmpty(liveFilter.genre_list)) {
                request.setParam("genre_list", liveFilter.genre_list);
              }
              // Owned SKUs narrow the search only when offer filtering is on and the list has
              // items; otherwise no offer_ids parameter is sent.
              if (filters.isFilterByOffers()) {
                List<String> skus = VendingSkus.getOwnedSkus();
                if (StringUtils.hasItems(skus)) {
                  request.setParam("offer_ids", StringUtils.join(skus));
                }
              }

              // The session start and the start_time parameter both take nextStart before it is
              // advanced, so successive sessions cover back-to-back 14,400-second slices.
              session = new SearchSession(nextStart, request);
              nextStart += timeSlice;
            }
            // While the session still has more, the same source is asked again with the same
            // request.
            return session.source.request(session.request);
          })
          .toList()
          .flatMap(searchResults -> {
            // An empty batch emits nothing, so onCompleted decides whether to continue from the
            // load range alone.
            if (StringUtils.isEmpty(searchResults)) {
              return Observable.empty();
            }

            // process into time windows
            List<TimeWindow> processedWindows = new ArrayList<>();
            if (window == null) {
              // The first window never starts before the session start, even when the earliest
              // result begins earlier.
              long windowStartTime = Math.max(TimeUtil.floorToHalfHour(searchResults.get(0).program.start_time), session.startTime);
              // 1800 seconds makes each window half an hour long.
              window = new TimeWindow(windowStartTime, 1800);
            }
            for (ContentData result : searchResults) {
              // for the current window, keep the overlapping programs that haven't ended yet
              if (window.startTime == startTime
                  && result.program.end_time > window.startTime
                  && window.getEndTime() > result.program.start_time) {
                if (result.program.end_time > TimeUtil.serverNowSeconds()) {
                  window.contentList.add(result);
                }
              } else if (result.program.start_time < session.startTime) {
                // skip programs starting before the current time slice
              } else if (!ContentUtils.isInRange(result.program.start_time, window.startTime, window.getEndTime())) {
                // add window only if it's has programs
                if (window != null && !window.contentList.isEmpty()) {
                  processedWindows.add(window);
                }
                // Since results come sorted by start_time ascending, a program outside the current
                // window starts after it, so a new window is anchored on that program and opened
                // with it as the first entry.
                window =
                    new TimeWindow(
                        TimeUtil.floorToHalfHour(result.program.start_time),
                        1800);
                window.contentList.add(result);
              } else {
                window.contentList.add(result);
              }
            }

            // When the session has no more pages, the partly filled window is flushed and reset,
            // so the next session starts a fresh window at its own start.
            if (!session.hasMore() && window != null && !window.contentList.isEmpty()) {
              processedWindows.add(window);
              window = null;
            }
            return Observable.from(processedWindows);
          })
          .map(win -> {
            // build title for each window
            String title;
            // Only the window beginning exactly at the floored load time is titled On Now.
            if (win.startTime == getOuter().startTime) {
              title = Dictionary.getInstance().getString(StringIds.on_now_text);
            } else {
              long winStartTs = win.startTime * 1000L;
              Date winDate = new Date(winStartTs);
              Calendar cal = TimeUtil.calendarOf(winStartTs);
              int winStartMin = cal.get(Calendar.MINUTE);
              if (winDate.before(getOuter().dayAfterTomorrowStart)) {
                // A start minute below 30 drops the minutes: a 14:00 window uses h a, a 14:30
                // window uses h:mm a.
                String format = (winStartMin < 30) ? "h a" : "h:mm a";
                // Windows from tomorrowStart up to dayAfterTomorrowStart get the tomorrow text
                // appended after a space; earlier ones get nothing.
                String dayString = winDate.before(getOuter().tomorrowStart) ? "" : " " +
                    Dictionary.getInstance().getString(
                        StringIds.tomorrow_text);
                title = TimeUtil.formatMillis(format, winStartTs) + dayString;
              } else {
                // From the day after tomorrow on, the weekday name takes the place of the tomorrow
                // text.
                String format = (winStartMin < 30) ? "h a EEEE" : "h:mm a EEEE";
                title = TimeUtil.formatMillis(format, winStartTs);
              }
            }
            win.title = title;
            if (!StringUtils.isEmpty(win.contentList)) {
              // Programs within a window are listed in channel-number order, not start order.
              Collections.sort(win.contentList, TimeWindow::compareByChannelNumber);
            }
            return win;
          })
          .subscribeOn(Schedulers.io())
          .subscribe(new Subscriber() {
            @Override
            public void onNext(Object object) {
              TimeWindow window = (TimeWindow) object;

              RemoteLogHub.getInstance().log(TAG, DEBUG, "Emitted Window: " + window);

              emittedCount++;
              // Windows reach the subject on the io thread that ran the batch.
              getOuter().windows.onNext(window);
            }

            @Override
            public void onCompleted() {
              // if only emitted a few (says less than 6) windows and we haven't reached load range,
              // we continue to load. otherwise we stop here
              if (emittedCount < 6 && checkLoadRange(getOuter())) {
                RemoteLogHub.getInstance().log(TAG, DEBUG, "Only Emitted " + emittedCount + " windows, continue with next request.");
                // This subscribes a fresh chain; because emittedCount is kept, the run ends once
                // six windows have gone out in total or the range is exhausted.
                loadNextBatch();
              } else {
                // Clearing the flag here lets a later startLoading begin a new run.
                getOuter().loading = false;

                // stop loading indicator
                FilteredLiveFragment guide = (FilteredLiveFragment) host;
                guide.mainHandler.post(() -> guide.updateEmptyState());
              }
            }

            @Override
            public void onError(Throwable e) {
              // update page and stop loading indicator
              FilteredLiveFragment guide = (FilteredLiveFragment) host;
              // After an error no further batch is requested and the loading flag is left as it
              // is.
              guide.mainHandler.post(() -> guide.updateEmptyState());
              RemoteLogHub.getInstance().log(TAG, ERROR, "ERROR WHILE LOADING PROGRAM BATCH! : " + e);
            }
          });
    }

    /**
     * Gives the subscriber and lambdas a named path to the enclosing loader's fields.
     */
    final ProgramLoader getOuter() {
      return ProgramLoader.this;
    }

  }

  /**
   * Pairs one search request with its own SEARCH_RESULT data source and the slice start it was
   * built for.
   */
  public class SearchSession {
    public final SearchRequest         request;
    public final long                  startTime;
    public final ContentDataSource<?>  source;

    public SearchSession(long startTime, SearchRequest request) {
      this.startTime = startTime;
      this.request = request;
      this.source = ContentUtils.createDataSource(ContentDataSource.Type.SEARCH_RESULT);
      // Results are requested in pages of 100.
      source.setPageSize(100);
    }

    public boolean hasMore() {
      return source.hasMore();
    }
  }

  public static boolean checkLoadRange(ProgramLoader data) {
    boolean withinRange = data.isWithinLoadRange();
    return withinRange;
  }

  /**
   * 259,200 seconds is three days, or 18 slices of 14,400; once nextStart reaches startTime +
   * 259,200, loading continues only while the current session has results. loader.session is read
   * without a null check, so this must only run after a session exists, as in onCompleted.
   */
  public final boolean isWithinLoadRange() {
    // true while the 3-day range (in seconds) isn't reached or the current session still has results
    return nextStart < startTime + 259200L
           || loader.session.hasMore();
  }

  /**
   * Declares no members; host is cast to FilteredLiveFragment during loading, so any other
   * implementation fails there.
   */
  public interface LoaderHost { }

  public static String getLogTag() {
    return "n";
  }
}
