/*
 * Keeps SettingsActivity's current page in step with the ViewPager and logs page and scroll-state
 * events at debug level.
 */
package app.settings.dns;

import androidx.viewpager.widget.ViewPager;

import com.symerex.client.connect.mobile.settings.SettingsActivity;

import app.analytics.RemoteLogHub;

/**
 * {@link ViewPager.OnPageChangeListener} for the {@link SettingsActivity}.
 */
public class SettingsPageChangeListener implements ViewPager.OnPageChangeListener {

    public final SettingsActivity activity;

    public SettingsPageChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not used
    }

    @Override
    public void onPageSelected(int position) {
        RemoteLogHub.getInstance().logDebug(SettingsActivity.TAG, "onPageSelected: {}", position);
        // Called before currentPosition changes, so it runs while the field still holds the
        // previous page; logScreenView runs after the update and sees the new one.
        activity.beforePageChange();
        activity.currentPosition = position;
        activity.logScreenView();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        RemoteLogHub.getInstance().logDebug(SettingsActivity.TAG,
                                            "onPageScrollStateChanged: state={}, currentFragment={}",
                                            i, activity.currentFragment);
    }

}
