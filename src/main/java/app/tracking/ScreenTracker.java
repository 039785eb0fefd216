package app.tracking;

import d.a.a.a.b.analytics.Analytics;

/**
 * Screen-view tracking for screens that report their name directly rather than through
 * BaseActivity; the hit and the crash-report screen trail come from {@link Analytics}.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    /**
     * Tracks a view of the named screen. Repeats of the current screen send no new hit.
     *
     * @param screenName the screen name, e.g. "OBE/Splash"
     */
    public static void trackScreen(String screenName) {
        Analytics.trackScreenView(screenName);
    }
}
