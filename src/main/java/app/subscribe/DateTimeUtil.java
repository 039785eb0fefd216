package app.subscribe;

import java.text.DecimalFormat;

/**
 * Server-time checks in epoch seconds, and short formats for badges and quotas. The clock and
 * the calendar arithmetic are those of {@link TimeUtil}.
 */
public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    public static long serverNowSeconds() {
        return TimeUtil.serverNowSeconds();
    }

    public static long currentTimeSeconds() {
        return TimeUtil.serverNowSeconds();
    }

    /**
     * Server time the given minutes from now, in epoch seconds.
     */
    public static long getTimeFromNow(int minutes) {
        return currentTimeSeconds() + minutes * 60L;
    }

    /**
     * The seconds floored to a multiple of the given minutes.
     */
    public static long floorToMinutes(long seconds, int minutes) {
        return TimeUtil.floorToMinutes(seconds, minutes);
    }

    /**
     * Whether something issued at issuedAt (epoch seconds) and valid for expiresIn seconds has run
     * out by server time now.
     */
    public static boolean isExpired(long issuedAt, long expiresIn) {
        return issuedAt + expiresIn <= currentTimeSeconds();
    }

    /**
     * Calendar days from today to the day of the time in milliseconds; negative once past.
     */
    public static long daysUntil(long millis) {
        return TimeUtil.daysFromToday(millis);
    }

    /**
     * The time in the pattern, in the device's time zone, e.g. "3/7" for "M/d".
     */
    public static String format(String pattern, long millis) {
        return TimeUtil.formatMillis(pattern, millis);
    }

    /**
     * Minutes as hours with at most one decimal, e.g. 90 gives "1.5" and 120 gives "2".
     */
    public static String roundOffTime(long minutes) {
        return new DecimalFormat("0.#").format(minutes / 60f);
    }
}
