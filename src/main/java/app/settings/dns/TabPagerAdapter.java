package app.settings.dns;

import java.util.List;

import r.k.a.h;
import r.k.a.n;

/**
 * Page count and titles read the tabs list directly, so the list must stay index-aligned with the
 * pages.
 */
public abstract class TabPagerAdapter extends n {

    public final List<TabInfo> tabs;

    public TabPagerAdapter(h fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public int a() {
        return tabs.size();
    }

    @Override
    public CharSequence a(int i) {
        return tabs.get(i).pageTitle;
    }

    @Override
    public int a(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

}
