package d.a.a.a.b.epg;

import android.content.res.Resources;

import app.base.AppServices;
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
     * @param visibleMinutes minutes of the grid shown at once, e.g. 135 on TV
     */
    public EpgTimeUtils(int visibleMinutes, Resources resources) {
        this.resources = resources;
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
}
