/*
 * Supplies settings tab fragments, creating each one lazily and caching it by position in the
 * activity's cachedFragments.
 */
package app.settings.dns;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.settings.SettingsActivity;

import app.analytics.RemoteLogHub;
import app.landing.BaseTabFragment;

import java.util.List;

import androidx.fragment.app.FragmentManager;

/**
 * Pager adapter that loads the tab fragments of the SettingsActivity.
 */
public class SettingsPagerAdapter extends TabPagerAdapter {

    public final SettingsActivity settingsActivity;

    public SettingsPagerAdapter(SettingsActivity settingsActivity,
                                FragmentManager fm,
                                List<TabInfo> pages) {
        super(fm, pages);
        this.settingsActivity = settingsActivity;
    }

    @Override
    public Fragment getItem(int i) {
        // Both the cache lookup and creation read the activity's own tabs list, not the list
        // passed to the constructor, so both lists must describe the same tabs.
        BaseTabFragment cachedFragment = settingsActivity.cachedFragments.get(i);
        if (cachedFragment == null) {
            try {
                // newInstance needs a public no-argument constructor; if it fails, the error is
                // logged and null is returned for this position.
                cachedFragment = settingsActivity.tabs.get(i).fragmentClass.newInstance();
                settingsActivity.cachedFragments.put(i, cachedFragment);
                return cachedFragment;
            } catch (InstantiationException | IllegalAccessException e) {
                RemoteLogHub.getInstance().log(SettingsActivity.TAG, EventConstants.LogLevel.ERROR, e.getMessage());
            }
        }
        return cachedFragment;
    }
}
