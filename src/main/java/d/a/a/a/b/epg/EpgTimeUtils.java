package d.a.a.a.b.epg;

import android.content.res.Resources;

import app.base.AppServices;
import com.quadro.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import app.subscribe.TimeUtil;

import org.json.JSONObject;

/**
 * Time state of the guide grid. Times are in seconds. The grid covers [minTime, minTime +
 * totalSpan); the visible part starts at viewStart and is viewSpan long. The pixel factors are set
 * by the fragment once the grid width is known.
 */
public class EpgTimeUtils {

    /**
     * Programs are laid out in half-hour steps; TBA blocks are at most this long.
     */
    public long stepSize = 1800L;

    public long viewSpan;

    public long viewStart;

    public long minTime;

    public long totalSpan;

    public int pixelWidth;

    public float spanPerPixel;

    public float pixelsPerSpan;

    public final Resources resources;

    /**
     * The channel list wraps around (epg_enable_circular_vertical_scrolling).
     */
    public final boolean circular;

    /**
     * Time labels and program titles cut by the left edge are padded to stay readable.
     */
    public final boolean padTimeLabels;

    public final boolean padProgramTitles;

    /**
     * Without key focus (off TV) the date label follows the scroll position, not a focused program.
     */
    public final boolean fixedDate;

    /**
     * Set while program cells are marked selected; any row scroll clears them.
     */
    public boolean childrenSelected;

    /**
     * Set while the grid shows its loading state; the next horizontal focus move clears it.
     */
    public boolean needsRefresh;

    /**
     * Snap scrolling and haptic ticks of the touch guide, and the snap animation timing in ms.
     */
    public final boolean snapEnabled;

    public final boolean vibrateEnabled;

    public final long animStartDelay;

    public final long animDuration;

    /**
     * @param visibleMinutes minutes of the grid shown at once, e.g. 135 on TV
     */
    public EpgTimeUtils(int visibleMinutes, Resources resources) {
        this.resources = resources;
        this.circular = resources.getBoolean(R.bool.epg_enable_circular_vertical_scrolling);
        this.padTimeLabels = resources.getBoolean(R.bool.epg_enable_auto_adjust_timeline_title);
        this.padProgramTitles = resources.getBoolean(R.bool.epg_enable_auto_adjust_program_title);
        this.fixedDate = !AppManager.isTv();
        this.snapEnabled = resources.getBoolean(R.bool.epg_enable_snap_scrolling);
        this.vibrateEnabled = resources.getBoolean(R.bool.epg_enable_haptic_feedback);
        this.animStartDelay = resources.getInteger(R.integer.epg_snap_scroll_animation_delay_ms);
        this.animDuration = resources.getInteger(R.integer.epg_snap_scroll_animation_duration_ms);
        this.viewSpan = visibleMinutes * 60L;
        refreshTimeRange();
        this.viewStart = minTime;
    }

    /**
     * Days of guide data kept, from the epg_config client config section; 7 when it is not set.
     */
    public static int getCacheDays() {
        JSONObject epgConfig = AppServices.getClientConfig().getJSONObject("epg_config");
        return epgConfig.optInt("cache_days", 7);
    }

    /**
     * The grid starts at the current half hour and spans the cached days.
     */
    public void refreshTimeRange() {
        minTime = TimeUtil.floorToHalfHour(TimeUtil.serverNowSeconds());
        totalSpan = getCacheDays() * 86400L;
        viewStart = alignTime(viewStart);
    }

    /**
     * Keeps a view start inside the grid, so the view never begins before minTime or runs past
     * its end.
     */
    public long alignTime(long time) {
        return Math.min(Math.max(minTime, time), minTime + totalSpan - viewSpan);
    }

    public long getEndTime() {
        return viewStart + viewSpan;
    }

    public int toPixels(long seconds) {
        return Math.round(seconds * pixelsPerSpan);
    }

    /*
     * The touch guide's scroll controller reads the grid as a base time plus offsets: the grid
     * starts at minTime (the base) and ends totalSpan later (the window end, relative to the
     * base); viewSpan seconds are shown across pixelWidth pixels, and viewStart is the current
     * time of the view.
     */

    public long getBaseTime() {
        return minTime;
    }

    public long getWindowEnd() {
        return totalSpan;
    }

    public long getWindowSpan() {
        return viewSpan;
    }

    public int getPixelsPerWindow() {
        return pixelWidth;
    }

    public long getCurrent() {
        return viewStart;
    }

    public int pixelsFor(long seconds) {
        return toPixels(seconds);
    }

    public int pixelsFor(int seconds) {
        return toPixels(seconds);
    }

    /**
     * Snapping to half hours applies whenever snap scrolling is on.
     */
    public boolean getTimeshiftEnabled() {
        return snapEnabled;
    }

    /**
     * A snap target kept inside the grid.
     */
    public long snapTime(long time) {
        return alignTime(time);
    }
}
