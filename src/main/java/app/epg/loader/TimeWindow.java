package app.epg.loader;

import com.symerex.client.connect.core.datasources.ContentData;

import app.subscribe.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A time span with its content items, measured in seconds.
 */
public class TimeWindow {

    /**
     * The start time of this window in seconds.
     */
    public final long startTime;

    /**
     * The duration of this window in seconds.
     */
    public final int durationSeconds;

    /**
     * The content of this window.
     */
    public List<ContentData> contentList = new ArrayList<>();

    public String title;

    public TimeWindow(long initialStart, final int durationSeconds) {
        this.startTime = initialStart;
        this.durationSeconds = durationSeconds;
    }


    /**
     *
     * @return the end time of this window in seconds.
     */
    public long getEndTime() {
        // For example, a start of 3600 with a duration of 1800 gives an end of 5400. The int
        // duration is widened to long before the sum.
        return startTime + durationSeconds;
    }


    @Override
    public String toString() {
        // Times are converted from seconds to milliseconds before formatting.
        return new StringBuilder("Window ")
                .append(TimeUtil.formatHourMinute(startTime * 1000L))
                .append(" - ")
                .append(TimeUtil.formatHourMinute(getEndTime() * 1000L))
                .toString();
    }


    /**
     * Orders items by ascending linked channel number. Long.compare avoids the overflow that
     * subtraction could cause.
     */
    public static int compareByChannelNumber(ContentData first, ContentData second) {
        return Long.compare(first.program.linked_channel_number, second.program.linked_channel_number);
    }
}
