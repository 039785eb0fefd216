/*
 * Base pager adapter whose page count and titles come from a list of TabInfo, leaving fragment
 * creation to subclasses.
 */
package app.settings.dns;

import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final List<TabInfo> tabs;

    public TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // The pager shows pageTitle, not the tab's title field.
        return tabs.get(i).pageTitle;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

}
