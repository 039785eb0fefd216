/*
 * Hosts the home tab pager and switches tabs, handling deep links, a jump to the first tab, and
 * retries after load errors. A QuotaViewModel observer and the login listener keep the DVR tab in
 * step with recording quota by rebuilding the tab registry when its presence must change. onPause
 * records a pause marker and time, and onStart uses them to reset the tabs after at least five
 * minutes away. onStart also rebuilds the profile-selection helper when that feature flag is on.
 * Back closes the drawer first, then needs two presses within three seconds to exit, and an
 * app-close analytics hit is sent on the second press.
 */
package com.symerex.client.connect.mobile;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.recording.QuotaType;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.epg.LiveFragment;
import com.symerex.client.connect.mobile.epg.LiveContainerFragment;
import com.symerex.client.util.NetworkUtil;
import com.quadro.tv.platform.R;

import d.a.a.a.b.analytics.Analytics;
import app.di.AppComponent;
import app.analytics.RemoteLogHub;
import app.alert.ErrorAlert;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.landing.LandingActivity;
import app.landing.QuotaViewModel;
import app.landing.BaseTabFragment;
import app.landing.ContentAdapter;
import app.profile.select.ProfileLoginHelper;
import app.dalnovik.TabRegistry;

import androidx.lifecycle.ViewModelProviders;

/**
 * The main shell activity that displays the pages across tab strip 
 */
public class MainActivity extends LandingActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * The exit toast and mExitPending implement the two-press exit: the first back press arms the
     * flag and the delayed task or onResume disarms it.
     */
    public Toast mExitToast;
    public boolean mExitPending;
    /**
     * onPause writes a fixed marker into mIsPaused together with the pause time; onStart checks
     * for that same marker before comparing elapsed time.
     */
    public long mLastPauseTime;
    public int mIsPaused;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public ProfileLoginHelper sessionHelper;
    /**
     * This is resolved during construction, so AppManager.component must already be a
     * RestClientComponent before this activity is created, or the cast throws.
     */
    public final LoginController loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
    /**
     * Set from the pager in onPageSelected and reused by the error listener to reselect the same
     * page on retry.
     */
    public int currentTabIndex;
    public QuotaViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Preferences.getInstance().markAppLaunched();

        viewModel = ViewModelProviders.of(this).get(QuotaViewModel.class);
        // Each quota value emitted calls updateDvrTab, which reads tabPageAdapter, so the adapter
        // must exist by the time a value is delivered.
        viewModel.hasQuota.observe(this, this::updateDvrTab);

        // The listener is registered before super.onCreate; it is removed again in onDestroy.
        loginController.registerListener(loginListener);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "onDestroy", new Object[0]);
        ProfileLoginHelper helper = sessionHelper;
        if (helper != null)
        {
            // The profile helper's own listener is removed so that the login controller no longer
            // calls into this finished activity.
            helper.loginController.unregisterListener(helper.loginListener);
        }
        tabPageAdapter = null;
        viewPager = null;
        tabLayout = null;
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        loginController.unregisterListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        boolean consumed = false;
        Bundle extras = intent.getExtras();

        if (extras != null)
        {
            // The "goto_featured" extra jumps to the first page and skips deep-link handling;
            // without it the intent goes to handleTabDeepLink.
            if (extras.containsKey("goto_featured")) {
                viewPager.setCurrentItem(0);
                this.currentPage = 0;
                consumed = true;
            }
        }

        if (!consumed)
        {
            handleTabDeepLink(intent);
        }

        // Storing the new intent lets later getIntent calls, such as the profile check in onStart,
        // see its extras.
        setIntent(intent);
    }

    @Override
    public String getCurrentTag()
    {
        return getSimpleTag();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "MainActivity: onResume(). {}", new Object[]{toString()});

        // Any pending exit is cleared so that the first back press after returning shows the toast
        // again instead of closing.
        mExitPending = false;
        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(currentTabTag) && isEpgModeEnabled())
        {
            TabRegistry<BaseTabFragment> registry = pageRegistry;
            LiveContainerFragment fragment = (LiveContainerFragment) registry.fragments.get(registry.indexOf(getString(R.string.path_live)));
            if(fragment != null)
            {
                // The live tab reloads its data on resume only when it is the current tab and EPG
                // mode is enabled.
                fragment.reloadData();
            }
        }

        if(dvrRefreshNeeded) {
            // dvrRefreshNeeded is set by onLoggedIn; DVR counts as enabled for any quota type
            // other than ZERO.
            boolean isDvrEnabled = RecordingManager.quotaType != QuotaType.ZERO;

            updateDvrTab(isDvrEnabled);
            dvrRefreshNeeded = false;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        long currentTimeMillis = System.currentTimeMillis();
        // Reload the tabs after the activity has been paused for at least five minutes
        if (mIsPaused == 39325 && currentTimeMillis - mLastPauseTime >= 300000L)
        {
            if (pageRegistry != null)
            {
                for (BaseTabFragment fragment : pageRegistry.getFragments())
                {
                    if (fragment.isAdded())
                    {
                        fragment.onPageUnselected();
                    }
                }
            }
        }
        if (FeatureFlags.INSTANCE.getEnableProfileSelection())
        {
            // Any helper left from an earlier start is unregistered first, so its listener is not
            // called along with the new one.
            ProfileLoginHelper previousHelper = sessionHelper;
            if (previousHelper != null)
            {
                previousHelper.loginController.unregisterListener(previousHelper.loginListener);
            }
            ProfileLoginHelper helper = new ProfileLoginHelper(this,
                    ((AppComponent.RestClientComponent) AppManager.component).getProfileManager(),
                    ((AppComponent.RestClientComponent) AppManager.component).getLoginController());
            sessionHelper = helper;
            Intent intent = helper.activity.getIntent();
            boolean startingNewSession = intent != null && intent.getExtras() != null
                    && intent.getExtras().getBoolean("starting_for_new_session", false);
            if (startingNewSession || helper.profileManager.isProfileSelectionNeeded())
            {
                // The selection flag is cleared and the extra is removed, so the next onStart does
                // not treat this as a new session again unless the profile manager still asks for
                // it.
                helper.profileManager.setProfileSelected(false);
                Intent currentIntent = helper.activity.getIntent();
                if (currentIntent != null)
                {
                    currentIntent.removeExtra("starting_for_new_session");
                }
                // The current login state is replayed to the helper's listener at once, instead of
                // waiting for the next login change.
                if (helper.loginController.getLoginStatus() == LoginStatus.LoggedIn)
                {
                    helper.loginListener.onLoggedIn();
                }
                else
                {
                    helper.loginListener.onLoggedOut();
                }
            }
            // Removing before adding keeps one registration of this listener even if it was
            // already registered.
            helper.loginController.unregisterListener(helper.loginListener);
            helper.loginController.registerListener(helper.loginListener);
        }
        // Only the time is cleared here; mIsPaused keeps its marker until the next onPause writes
        // it again.
        mLastPauseTime = 0L;
    }

    @Override
    public void onBackPressed()
    {
        // An open drawer is closed first and does not arm the exit; only a closed drawer lets back
        // presses count toward exit.
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(Gravity.START))) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if(!mExitPending)
        {
            mExitPending = true;
            mExitToast = ToastHelper.showToast(getApplicationContext(),
                    Dictionary.getInstance().getString(R.string.exit_with_back_key));
            // After 3000 ms the exit is disarmed and the toast is removed, so a second press must
            // come within that window.
            new Handler().postDelayed(() -> {
                mExitPending = false;
                mExitToast.cancel();
            }, 3000);
        }
        else
        {
            // The toast last shown through ToastHelper, which may be the exit prompt, is dismissed
            // before the activity closes.
            Toast currentToast = ToastHelper.lastToast;
            if (currentToast != null)
            {
                currentToast.cancel();
            }
            Context applicationContext = getApplicationContext();
            String appName = getString(R.string.app_name);
            if (!Analytics.analyticsEnabled)
            {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled", new Object[0]);
            }
            else
            {
                HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder("App close", "App Usage Duration")
                        .setLabel(appName);
                // The current network type is written into the session info before it is applied,
                // so the close hit carries it.
                Analytics.sessionInfo.setDimension(2, NetworkUtil.getNetworkInfo(applicationContext).networkType.mGANetworkType);
                Analytics.sessionInfo.apply(builder);
                Analytics.deviceInfo.apply(builder);
                Analytics.commonInfo.apply(builder);
                Analytics.tracker.send(builder.build());
            }
            super.onBackPressed();
        }
    }

    @Override
    public void refreshUI(String lastLang)
    {
        if (pageRegistry != null)
        {
            for (BaseTabFragment fragment : pageRegistry.getFragments())
            {
                // Every registered tab gets the previous language, whether or not it is currently
                // added.
                fragment.refreshUI(lastLang);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mLastPauseTime = System.currentTimeMillis();
        mIsPaused = 39325;
    }

    @Override
    public void setupToolbar()
    {
        super.setupToolbar();

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public void resetTabs()
    {
        if (pageRegistry != null)
        {
            for (BaseTabFragment fragment : pageRegistry.getFragments())
            {
                if (fragment.isAdded())
                {
                    fragment.onPageUnselected();
                }
            }
        }
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        return errorType -> {
            TabRegistry<BaseTabFragment> registry = pageRegistry;
            // The fragment is looked up by the class name of the current tab. shouldEndLoad is
            // read and then cleared, so each error ends loading at most once.
            BaseTabFragment fragment = registry.fragments.get(registry.classNames.indexOf(currentTabTag));
            if(fragment != null)
            {
                boolean shouldEndLoad = fragment.shouldEndLoad;
                fragment.shouldEndLoad = false;
                if(!shouldEndLoad)
                {
                    // Select the current page again to retry loading it
                    isReady ^= true;
                    viewPager.setCurrentItem(currentTabIndex, true);
                }
            }
        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // no-op
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    @Override
    public void onPageSelected(int position)
    {
        String previousPage = getSimpleTag();

        TabRegistry<BaseTabFragment> registry = pageRegistry;
        // The position is wrapped to the tab count before its class name is read; for example,
        // position 7 with 5 tabs selects index 2.
        int selectionIndex = position % registry.getCount();
        currentTabTag = (String) registry.classNames.get(selectionIndex);
        this.currentPage = position;

        LiveFragment liveFragment = (LiveFragment)getSupportFragmentManager().findFragmentByTag("LANDSCAPE_GRID_VIEW_TAG");
        String currentFragmentTag = getSimpleTag();
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Tab selected: {} Previous tab: {}",
                new Object[]{currentFragmentTag, previousPage});

        if ("com.symerex.client.connect.mobile.epg.LiveContainerFragment".equals(currentTabTag))
        {
            isEpgModeEnabled();
        }

        // Refresh the tiles of the grid view while it is visible
        if (liveFragment != null && liveFragment.getUserVisibleHint())
        {
            ContentAdapter tileAdapter = liveFragment.adapter;
            if (tileAdapter != null && tileAdapter.getCount() > 0) {
                ContentAdapter adapter = liveFragment.adapter;
                adapter.notifyDataSetChanged();
            }
        }

        stopDownloads();

        // The index is read back from the pager rather than taken from position, and it is what
        // getCached and the error retry use.
        currentTabIndex = viewPager.getCurrentItem();

        if(pageRegistry != null)
        {
            BaseTabFragment fragment = pageRegistry.getCached(currentTabIndex);
            if (fragment != null)
            {
                fragment.onPageRefresh();
            }
            else
            {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                        "Updating Highest index failed because fragment with id {} doesn't exist!", new Object[]{currentTabIndex});
            }
        }

        logScreenView();

        // The network alert is shown only on a selection made while isReady is false and no
        // network is available.
        if ((!isReady) && (!NetworkUtil.isNetworkAvailable(getApplicationContext())))
        {
            new ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
                    .show(this);
        }

        isReady = false;
    }

    @Override
    public String getScreenName() {
        // "Home/Featured" is returned only when the registry is missing or empty; otherwise the
        // result is the current tab's title, or null when that tab has no fragment.
        String pageTitle = "Home/Featured";
        if (pageRegistry != null && !pageRegistry.getFragments().isEmpty())
        {
            pageTitle = null;
            TabRegistry<BaseTabFragment> registry = pageRegistry;
            BaseTabFragment fragment = registry.fragments.get(registry.classNames.indexOf(currentTabTag));
            if (fragment != null)
            {
                pageTitle = fragment.getTitle();
            }
        }
        return pageTitle;
    }

    @Override
    public String toString()
    {
        // This text is what onResume writes to the debug log.
        StringBuilder sb = new StringBuilder();
        sb.append("Values=[");
        sb.append("mCurrentItem=").append(currentPage).append(", ");
        sb.append("mCurrentFragmentTag=").append(getSimpleTag());
        sb.append("]");
        return sb.toString();
    }

    public final LoginListener loginListener = new LoginListener() {

        @Override
        public void onLoggedIn() {
            // The login only marks the DVR tab for a check, which the next onResume runs against
            // the current quota.
            dvrRefreshNeeded = true;
        }

        @Override
        public void onLoggedOut() {
            // Logging out replaces this activity with MainShellActivity, flagged with
            // isUserLoggingOut.
            Intent intent = new Intent(MainActivity.this.getApplicationContext(), MainShellActivity.class);
            intent.putExtra("isUserLoggingOut", true);

            startActivity(intent);
            finish();
        }
    };

    /**
     * The base tabs come from resource arrays. With DVR enabled, its class is appended at the next
     * index and both DVR paths map to that index; for example, four base tabs put DVR at index 4.
     */
    public final TabRegistry<BaseTabFragment> buildTabs(boolean isDvrEnabled) {
        TabRegistry<BaseTabFragment> list = new TabRegistry<>(this.getApplicationContext(),
                R.array.home_tabs_array,
                R.array.home_tabs_title, R.array.home_tabs_path,
                R.array.new_home_tabs_path);
        if(isDvrEnabled)
        {
            String dvrClassName = getString(R.string.dvr_tab_class);
            String dvrPath = getString(R.string.path_dvr);
            String dvrPathNew = getString(R.string.new_path_dvr);

            int tabIndex = list.classNames.size();
            list.classNames.add(dvrClassName);
            list.titleIndex.put(dvrPath, tabIndex);
            list.idIndex.put(dvrPathNew, tabIndex);

            String dvrTabTitle = Dictionary.getInstance().getString(R.string.dvr_tab_title);
            list.titles.add(dvrTabTitle);
        }
        return list;
    }

    public boolean dvrRefreshNeeded = false;

    public void updateDvrTab(boolean isDvrEnabled) {
        // The tabs are rebuilt only when the wanted state differs from the registry: enabled with
        // the tab absent adds it, disabled with the tab present removes it, and a matching state
        // changes nothing.
        boolean isDvrPageRegistered = tabPageAdapter.registry.classNames.contains(getString(R.string.dvr_tab_class));
        if (isDvrEnabled && !isDvrPageRegistered) {
            // add dvr tab
            setupTabPages(buildTabs(true));
        } else if (!isDvrEnabled && isDvrPageRegistered) {
            // remove dvr tab
            setupTabPages(buildTabs(false));
        }
    }
}
