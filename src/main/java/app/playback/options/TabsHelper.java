/*
 * Builds a TabLayout's tabs from a ViewPager's adapter and links the two, so that page changes and
 * tab taps follow each other. It also sets the requested screen orientation by device type. Each
 * titled tab gets a custom view, and that view's id is found by matching the tab title against the
 * localized strings in TAB_TITLES and taking the id at the same position in TAB_IDS. The two
 * arrays must therefore keep the same length and order.
 */
package app.playback.options;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.AppManager;
import com.quadro.tv.platform.R;

import app.base.AppStrings;
import app.content.PurchaseDialogs;
import app.settings.AppConfigOverrides;

import androidx.viewpager.widget.PagerAdapter;

public class TabsHelper extends PurchaseDialogs {
    /**
     * Entry i here is the string resource whose text names the tab that gets id TAB_IDS[i].
     */
    public static final int[] TAB_TITLES = new int[]{R.string.home_tab,
        R.string.videos_tab,
        R.string.guide_screen_text,
        R.string.shows,
        R.string.movies,
        R.string.clips,
        R.string.music_tab,
        R.string.games_tab,
        R.string.networks_tab,
        R.string.about_tab,
        R.string.terms_title,
        R.string.about_nielsen,
        R.string.services_offers_option,
        R.string.apps_tab,
        R.string.featured_music_tab,
        R.string.subtitle_tab,
        R.string.dvr_tab_title
    };
    public static final int[] TAB_IDS = new int[]{R.id.home_tab,
        R.id.videos_tab,
        R.id.live_guide_tab,
        R.id.shows_tab,
        R.id.movies_tab,
        R.id.clips_tab,
        R.id.music_tab,
        R.id.games_tab,
        R.id.networks_tab,
        R.id.about_tab,
        R.id.terms_tab,
        R.id.about_nielsen_tab,
        R.id.services_tab,
        R.id.apps_tab,
        R.id.featured_music_tab,
        R.id.subtitle_tab,
        R.id.dvr_tab
    };


    /**
     * index is passed as the layout resource for each tab's custom view. Existing tabs are removed
     * first, so a repeat call rebuilds the tabs instead of adding to them. With no adapter,
     * nothing changes.
     */
    public static void setupTabs(TabLayout tabLayout, ViewPager viewPager, int index) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            tabLayout.removeAllTabs();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                CharSequence title = adapter.getPageTitle(i);
                // The tab count is zero only for the first tab added, so that is the only tab
                // selected on add.
                tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
                // A tab with a null title gets no text, custom view, id or colours.
                if (title != null) {
                    Context context = tabLayout.getContext();
                    String tabTitle = title.toString();
                    tab.setText(tabTitle);
                    // A tab titled "Live", in any letter case, gets the guide-screen accessibility
                    // string as its content description.
                    if ("Live".equalsIgnoreCase(tabTitle)) {
                        HorizontalScrollView parent = tab.parent;
                        if (parent == null) {
                            throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        }
                        tab.setContentDescription(parent.getResources().getText(R.string.accessibility_guide_screen_text));
                    }
                    tab.setCustomView(index);
                    ViewGroup tabView = (ViewGroup) tab.getCustomView();
                    // This stays -1 when no localized title matches, for example a page titled
                    // with text absent from TAB_TITLES; the view then gets id -1.
                    int tabIdentifier = -1;
                    for (int idx = 0; idx < TAB_TITLES.length; idx++) {
                        if (context.getString(TAB_TITLES[idx]).equals(tabTitle)) {
                            tabIdentifier = TAB_IDS[idx];
                            break;
                        }
                    }

                    tabView.setId(tabIdentifier);
                    TextView textView = tabView.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(tabLayout.getTabTextColors());
                    }
                }
            }

            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            // Selection is synced only when tabs exist. The tab at the pager's current page is
            // selected, and its custom view is marked selected.
            if (count > 0) {
                int viewPageIndex = viewPager.getCurrentItem();
                if (tabLayout.getSelectedTabPosition() != viewPageIndex) {
                    tabLayout.getTabAt(viewPageIndex).select();
                }

                tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
            }
        }
    }

    /**
     * Tablets lock to user landscape unless the rotation override is exactly true; a null override
     * counts as false. TVs always lock to landscape, and every other device locks to portrait.
     */
    public static void applyOrientation(Activity activity) {
        if (AppManager.isTablet()) {
            boolean allowRotation = Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(AppStrings.pref_allow_screen_rotation));
            if (!allowRotation) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
        } else if (AppManager.isTv()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
    }
}
