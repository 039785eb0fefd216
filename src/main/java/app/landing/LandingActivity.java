/*
 * Hosts the landing screen's tab pager and assumes it is a MainActivity, since onCreate casts this
 * unconditionally. onCreate binds the pager and tab bar, builds tabs through MainActivity,
 * registers a broadcast receiver and a lifecycle listener, and then routes the launch intent.
 * handleTabDeepLink maps a URI path to a tab by the home path, a registry title or id, or
 * class-specific sub-paths. It then hands the path to the cached tab fragment, or stores it as a
 * PendingDeepLink when that fragment is not cached. currentPage is shared between this routing and
 * onStart, which reselects that page.
 */
package app.landing;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.VideosFragment;
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsContainerFragment;
import com.quadro.tv.platform.R;

import app.base.BaseActivity;
import app.analytics.RemoteLogHub;
import app.deeplink2.ActivityLauncher;
import app.alert.ErrorAlert;
import app.playback.options.TabsHelper;
import app.dalnovik.TabPagerAdapter;
import app.dalnovik.TabRegistry;
import app.track.model.StringUtils;

public abstract class LandingActivity extends TabHostActivity
{

    public TabPagerAdapter tabPageAdapter;

    public CustomSwipeViewPager viewPager;

    public TabLayout tabLayout;

    public TabRegistry<BaseTabFragment> pageRegistry;

    public PendingDeepLink pendingDeepLink;

    public int currentPage;

    public boolean isReady;

    /**
     * Must run after viewPager and tabLayout are assigned, because the adapter has to be set
     * before TabsHelper builds tab views from the pager.
     */
    public void setupTabPages(TabRegistry<BaseTabFragment> tabRegistry)
    {
        pageRegistry = tabRegistry;
        DeepLinkPagerAdapter pagerAdapter = new DeepLinkPagerAdapter(this, getSupportFragmentManager(), tabRegistry);
        tabPageAdapter = pagerAdapter;
        viewPager.setAdapter(pagerAdapter);
        TabsHelper.setupTabs(tabLayout, viewPager, R.layout.tab_item);
        configureTabLayout(tabLayout);
    }

    /**
     * A null intent does nothing. Path routing never skips the extras check at the end, so one
     * intent can both switch tabs and launch the goto_app_extra_uri target.
     */
    public void handleTabDeepLink(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        Uri data = intent.getData();

        if (data != null && data.getPath() != null)
        {
            String dataPath = data.getPath();

            RemoteLogHub
                .getInstance()
                .log(BaseActivity.TAG, EventConstants.LogLevel.DEBUG, "checkDeepLinkData Path {} ", dataPath);

            // A case-insensitive match on the home path string always selects page 0.
            if (dataPath.equalsIgnoreCase(getString(R.string.path_home)))
            {
                currentPage = 0;

                viewPager.setCurrentItem(0, true);
            }
            else if (pageRegistry.titleIndex.containsKey(dataPath) || pageRegistry.idIndex.containsKey(dataPath))
            {
                // A path that is a registry title or id key resolves through indexOf to that tab's
                // position.
                currentPage = pageRegistry.indexOf(dataPath);
                viewPager.setCurrentItem(currentPage, true);
            }
            else
            {

                //Find current tab by class name
                int currentTab = -1;
                // Tabs are tried in registry order and the first matching class wins; currentTab
                // stays -1 when none matches.
                for (int i = 0; i < pageRegistry.classNames.size(); i++)
                {
                    String className = pageRegistry.classNames.get(i);
                    boolean matches = false;
                    if (className.contains(VideosFragment.class.getSimpleName()))
                    {
                        // The old and new sub-tab path arrays are read pairwise by index, with the
                        // new array read at every index of the old one, so it must be at least as
                        // long.
                        TypedArray subTabPaths = pageRegistry.context.getResources()
                                .obtainTypedArray(R.array.videos_subtabs_path);
                        TypedArray newSubTabPaths = pageRegistry.context.getResources()
                                .obtainTypedArray(R.array.new_videos_subtabs_path);
                        for (int j = 0; j < subTabPaths.length(); j++)
                        {
                            String subTabPath = subTabPaths.getString(j);
                            String newSubTabPath = newSubTabPaths.getString(j);
                            if (subTabPath != null && subTabPath.equalsIgnoreCase(dataPath)
                                    || newSubTabPath != null && newSubTabPath.equalsIgnoreCase(dataPath))
                            {
                                matches = true;
                                break;
                            }
                        }
                        // Both arrays are recycled once the scan ends, whether or not a match was
                        // found.
                        subTabPaths.recycle();
                        newSubTabPaths.recycle();
                    }
                    else if (className.contains(ManageRecordingsContainerFragment.class.getSimpleName())
                            && dataPath.contains(pageRegistry.context.getString(R.string.new_path_dvr)))
                    {
                        // This is a substring test, so a path that contains the new DVR path
                        // followed by extra segments still selects the recordings tab.
                        matches = true;
                    }
                    if (matches)
                    {
                        currentTab = i;
                        break;
                    }
                }

                if (currentTab != -1)
                {
                    currentPage = currentTab;
                    viewPager.setCurrentItem(currentTab, true);
                    // A cached fragment opens the path at once; otherwise the path and its index
                    // are kept in pendingDeepLink.
                    final BaseTabFragment tabFragment = pageRegistry.getCached(currentPage);
                    if (tabFragment != null)
                    {
                        tabFragment.openPath(dataPath);
                    }
                    else
                    {
                        pendingDeepLink = new PendingDeepLink(dataPath, currentPage);
                    }
                }
                else
                {
                    // When no tab owns the path, a deep-link error alert is shown, and dismissing
                    // it returns the pager to page 0.
                    final ErrorAlert.ErrorAlertBuilder alertBuilder = new ErrorAlert.ErrorAlertBuilder(ErrorType.DEEPLINK_ERROR);
                    alertBuilder.dismissListener = errorType -> LandingActivity.this.viewPager.setCurrentItem(0, true);
                    alertBuilder.show(this);
                }
            }
        }

        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("goto_app_extra_uri"))
        {
            String targetApp = extras.getString("goto_app_extra_uri");
            ActivityLauncher.startUri(this, targetApp);
        }
    }

    /**
     * Pairs a routed path with its tab index, and is created only when that tab's fragment was not
     * cached.
     */
    public class PendingDeepLink
    {
        public final String path;
        public final int index;

        public PendingDeepLink(String path, int index)
        {
            this.path = path;
            this.index = index;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Throws ClassCastException for any subclass that is not a MainActivity.
        MainActivity activity = (MainActivity) this;
        activity.viewPager = (CustomSwipeViewPager) activity.findViewById(R.id.landing_pager);
        activity.tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
        // The views are assigned through the cast reference, which is the same object as this, so
        // a layout without either id fails here.
        if (viewPager == null || tabLayout == null)
        {
            throw new IllegalStateException("ViewPager or Tab Layout must be initialize in initViews()");
        }

        viewPager.addOnPageChangeListener(activity);
        viewPager.setSwipe(false);
        // A null hasQuota value counts as false; only Boolean.TRUE builds the quota variant.
        setupTabPages(activity.buildTabs(Boolean.TRUE.equals(activity.viewModel.hasQuota.getValue())));
        activity.pagesInitialized = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.symerex.mobiconnect.UNIVERSAL_FILTERS_RECEIVED");
        activity.universalFiltersReceiver = new ActivityReceiver(activity);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(activity.universalFiltersReceiver, filter);
        activity.filtersReceiverRegistered = true;
        activity.initContent();
        activity.initListeners();
        activity.lifecycleCallbacks = new ActivityStartListener(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(activity.lifecycleCallbacks);

        // Hide the tab bar when there is only one page.
        if (pageRegistry != null)
        {
            tabLayout.setVisibility(pageRegistry.getCount() > 1 ? View.VISIBLE : View.GONE);
        }

        // Routing runs last, so the registry lookups and setCurrentItem calls already have pages
        // to act on.
        handleTabDeepLink(getIntent());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Also keeps the modulo below from dividing by zero.
        if (pageRegistry == null || pageRegistry.getCount() == 0)
        {
            return;
        }
        //Update selected tab on start
        int currentItem = currentPage % pageRegistry.getCount();
        // The tag index wraps by the tab count (page 5 with 3 tabs reads index 2), while the pager
        // is given the unwrapped currentPage.
        currentTabTag = pageRegistry.classNames.get(currentItem);
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Returns the text after the last dot, so "app.x.TabFragment" gives "TabFragment". An empty
     * tag yields "EMPTY_TAG", and a tag without a dot is returned unchanged.
     */
    public String getSimpleTag()
    {
        if (StringUtils.isEmpty((CharSequence) currentTabTag))
        {
            return "EMPTY_TAG";
        }
        else if (currentTabTag.contains("."))
        {
            return currentTabTag.substring(currentTabTag.lastIndexOf(".") + 1);
        }
        else
        {
            return currentTabTag;
        }
    }
}
