/*
 * Describes a time window for one channel, given as a start and a duration in seconds, together
 * with a list of channel ids and some bookkeeping flags. Equality and hashing use channelId alone,
 * so two entries for the same channel but different times compare equal and collapse to one entry
 * in a hash-based collection.
 */
package d.a.a.a.b.epg;

import app.subscribe.TimeUtil;
import app.content.TimeFormatter;
import app.track.model.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ScheduleEntry {

    /**
     * Boxed. Set only by the six-argument constructor and null otherwise.
     */
    public Long key;


    public String channelId;
    public long startSeconds;
    public long durationSeconds;

    public List<String> channelIds;
    public long lastUpdatedSeconds;


    public long lastAccess;
    public String prefix;
    public String title;
    public int retries;
    public boolean valid = true;
    /**
     * volatile, so a write from one thread is visible to reads in other threads without locking.
     */
    public volatile boolean onRequest;
    public boolean used;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ScheduleEntry that = (ScheduleEntry) o;
        return channelId.equals(that.channelId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(channelId);
    }

    /**
     * With no prefix, returns channelId alone. Otherwise it converts seconds to milliseconds, for
     * example startSeconds 3600 and durationSeconds 1800 give a start of 3600000 and an end of
     * 5400000. The last-updated part is added only when lastUpdatedSeconds is non-zero.
     */
    @Override
    public String toString() {
        String retVal = channelId;

        if (StringUtils.isNotEmpty(prefix)) {
            long start = startSeconds * 1000;
            long end = (startSeconds + durationSeconds) * 1000;
            long updated = lastUpdatedSeconds * 1000;
            String endTime = TimeUtil.formatDate(TimeUtil.timePattern, new Date(end));
            // The start time follows the 12/24-hour style of the formatted end time
            String startPattern = !endTime.toUpperCase().contains("AM") && !endTime.toUpperCase().contains("PM")
                    ? "H:mm" : "h:mm";
            retVal = new StringBuilder()
                    .append(prefix)
                    .append(" ")
                    .append(TimeFormatter.formatDate(new Date(start), null))
                    .append(" ").append(TimeUtil.formatMillis(startPattern, start))
                    .append(" - ").append(endTime)
                    .append(updated != 0 ? new StringBuilder(" last updated:")
                            .append(TimeUtil.formatMillis("yyyyMMddhhmmss", updated)).toString() : "")
                    .append(" onRequest:").append(onRequest)
                    .append(" used:").append(used)
                    .toString();
        }
        return retVal;
    }

    public ScheduleEntry() {
    }

    /**
     * Entries built this way start with valid false, key null and lastUpdatedSeconds 0. The
     * six-argument constructor leaves valid at its initial true.
     */
    public ScheduleEntry(String channelId, List<String> channelIds, long startSeconds, long durationSeconds) {
        this.channelId = channelId;
        this.channelIds = channelIds;
        this.startSeconds = startSeconds;
        this.durationSeconds = durationSeconds;
        valid = false;
    }

    public ScheduleEntry(Long key, String channelId, List<String> channelIds, long startSeconds, long durationSeconds, long lastUpdatedSeconds) {
        this.key = key;
        this.channelId = channelId;
        this.channelIds = channelIds;
        this.startSeconds = startSeconds;
        this.durationSeconds = durationSeconds;
        this.lastUpdatedSeconds = lastUpdatedSeconds;
    }

}
