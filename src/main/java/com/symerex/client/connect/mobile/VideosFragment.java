/*
 * Hosts the video sub-tabs, built from four resource arrays, in a pager with a tab strip. Page
 * selection is forwarded to every sub-tab, and the title reported is the current sub-tab's. A
 * sub-tab is selected either through openPath or from a deep-link path in the fragment's arguments
 * when the view is created.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import app.analytics.RemoteLogHub;
import app.landing.BaseTabFragment;
import app.landing.VideosPageChangeListener;
import app.playback.options.TabsHelper;
import app.dalnovik.TabPagerAdapter;
import app.dalnovik.TabRegistry;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.quadro.tv.platform.R;

public class VideosFragment extends BaseTabFragment {
    public static final String logTag = VideosFragment.class.getSimpleName();

    /**
     * Survives view recreation, because onCreateView builds it only when null, while the pager
     * adapter is rebuilt on each call.
     */
    public TabRegistry<BaseTabFragment> subtabs;
    public CustomSwipeViewPager viewPager;

    @Override
    public void onPageSelected() {
        // Forwarded to all sub-tab fragments, not only the visible one.
        if (subtabs != null) {
            for (BaseTabFragment tab : subtabs.getFragments()) {
                tab.onPageSelected();
            }
        }
    }

    @Override
    public void openPath(String path) {
        RemoteLogHub.getInstance().log(logTag, LogLevel.DEBUG, "VideosFragment:navigateToDeepLink Path {} ", path);
        // Requires onCreateView to have run, since subtabs and viewPager are both used without a
        // null check.
        int index = subtabs.indexOf(path);
        viewPager.setCurrentItem(index);
    }

    @Override
    public String getTitle() {
        // Looks up the cached fragment at the pager's current position. If subtabs is null or
        // nothing is cached there yet, the title falls back to Home/Videos.
        BaseTabFragment fragment = subtabs != null
            ? subtabs.getCached(viewPager.getCurrentItem())
            : null;

        return fragment != null
            ? fragment.getTitle()
            : "Home/Videos";
    }

    @Override
    public void setTitle(String string) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        // Setup sub-tabs
        viewPager = (CustomSwipeViewPager) view.findViewById(R.id.videos_view_pager);
        if (subtabs == null) {
            subtabs = new TabRegistry<>(getContext(),
                R.array.videos_subtabs_array,
                R.array.videos_subtabs_title,
                R.array.videos_subtabs_path,
                R.array.new_videos_subtabs_path
            );
        }
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), subtabs));
        // Swiping between sub-tabs is enabled only on mobile, where the tab strip also scrolls;
        // elsewhere the tabs are fixed.
        viewPager.setSwipe(AppManager.isMobile());
        viewPager.addOnPageChangeListener(new VideosPageChangeListener(this));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.videos_tabs);
        tabLayout.setTabMode(AppManager.isMobile() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        TabsHelper.setupTabs(tabLayout, viewPager, R.layout.videos_tab_item);

        // Navigate to the sub-tab passed in as a deep link, if any
        if (getArguments() != null) {
            String subTabDeeplinkPath = getArguments().getString("deeplink_handler_bundle_key");
            if (subTabDeeplinkPath != null) openPath(subTabDeeplinkPath);
        }

        return view;
    }
}
