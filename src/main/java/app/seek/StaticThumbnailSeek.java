/*
 * Builds seek-bar thumbnail entries without any index request, computing file names from times.
 * The constructor runs setup and fills items according to mediaClass: live, recordings or vod. It
 * then calls loadAt with the current time and reports itemsPerPage through progressListener.
 * buildThumbEntries lays entries on 6-second slot boundaries, and computeTimeRange chooses the
 * window's start.
 */
package app.seek;

import android.content.Context;

import com.symerex.visualseek.MobiVisualSeek;
import com.symerex.visualseek.MobiVisualSeekProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class StaticThumbnailSeek extends MobiVisualSeek {
    /**
     * With needCheckTime false the start becomes the current clock second while the end stays
     * startFromSecond + durationSeconds, e.g. (1000, 60, false) at clock 1030 s gives (1030,
     * 1060).
     */
    public final Pair<Integer, Integer> computeTimeRange(int startFromSecond, int durationSeconds, boolean needCheckTime) {
        int startTime = startFromSecond;
        int endTime = startFromSecond + durationSeconds;
        if (!needCheckTime) {
            startTime = (int) (this.clock.getTimeMillis() / 1000);
        }
        return new Pair<>(Integer.valueOf(startTime), Integer.valueOf(endTime));
    }

    public StaticThumbnailSeek(Context context, TimeSource config, Pair<String, String> nameAndType, String name, SeekCallback listener, int time, int length, MobiVisualSeekProvider.VS_MEDIA_TYPE mediaType, int max) {
        super(context, config, nameAndType, name, listener, time, length, mediaType, max);
        // Without a context, items stay empty and the listener gets a null response, a zero
        // interval and false.
        if (this.appContext == null) {
            this.progressListener.onResponse(null, 0, false);
            return;
        }
        super.setup();
        this.totalItems = this.windowMillis;
        if ("live".equalsIgnoreCase(this.mediaClass)) {
            // Recordings keep the given start; other live seeks start from the current time.
            boolean needCheckTime = MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING == this.mediaType;
            int numberOfSegments = this.thumbWidth / this.itemsPerPage;
            int startTime = (int) (this.startTime / 1000);
            Pair<Integer, Integer> range = computeTimeRange(startTime, this.windowMillis / 1000, needCheckTime);
            int firstEntryTime = range.getFirst().intValue();
            int lastEntryTime = range.getSecond().intValue();
            // Advances the start by itemsPerPage until it reaches startTime, at most
            // thumbWidth/itemsPerPage times; if it never does, no entries are added.
            for (int i = 0; i < numberOfSegments; i++) {
                if (firstEntryTime >= startTime) {
                    this.items.addAll(buildThumbEntries(firstEntryTime, lastEntryTime));
                    break;
                }
                firstEntryTime += this.itemsPerPage;
            }
        } else if ("recordings".equalsIgnoreCase(this.mediaClass)) {
            Pair<Integer, Integer> range2 = computeTimeRange((int) (this.startTime / 1000), this.windowMillis / 1000, true);
            int startTime2 = range2.getFirst().intValue();
            int endTime = range2.getSecond().intValue();
            this.items.addAll(buildThumbEntries(startTime2, endTime));
            computePageSize();
        } else if ("vod".equalsIgnoreCase(this.mediaClass)) {
            // VOD switches totalItems to seconds and places an entry every itemsPerPage seconds
            // from 0 with odd file numbers. E.g. 20 s at step 6 gives times 0, 6, 12, 18 named 1,
            // 3, 5, 7.jpeg.
            this.totalItems = this.windowMillis / 1000;
            int n = this.totalItems;
            List<ThumbEntry> list = this.items;
            ArrayList<ThumbEntry> newItems = new ArrayList<>();
            String extension = ".jpeg";
            int fileIndex = 1;
            for (int i2 = 0; i2 < n; i2 += this.itemsPerPage) {
                newItems.add(new ThumbEntry(i2, String.valueOf(fileIndex) + extension));
                fileIndex += 2;
            }
            list.addAll(newItems);
            computePageSize();
        }
        // Runs for every class, including unrecognised ones that added no entries.
        loadAt(Long.valueOf(this.clock.getTimeMillis()));
        if (this.progressListener != null) {
            this.progressListener.onResponse(null, this.itemsPerPage, false);
        }
    }

    /**
     * Rounds startTime up to a multiple of 6, then steps by itemsPerPage up to and including
     * endTime. E.g. (1003, 1020) with step 6 gives 1008, 1014, 1020 named 168, 169, 170.jpeg.
     */
    public final List<ThumbEntry> buildThumbEntries(int startTime, int endTime) {
        ArrayList<ThumbEntry> newItems = new ArrayList<>();
        String extension = ".jpeg";
        // Thumbnails are named after their 6-second slot
        int i = (int) (Math.ceil(startTime / 6.0d) * 6.0d);
        while (i <= endTime) {
            newItems.add(new ThumbEntry(i, String.valueOf(i / 6) + extension));
            i += this.itemsPerPage;
        }
        return newItems;
    }

    @Override
    public String getMediaTag() {
        return this.name;
    }
}
