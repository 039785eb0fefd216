/*
 * Base activity that gives each screen a toolbar, an optional side-menu drawer, deep-link parsing,
 * screen-view analytics, a delayed "no network" dialog, message-warden and EULA display, and a
 * quota-downgrade alert. In onCreate it may finish at once when the app must go back to the splash
 * screen; otherwise it reads the launching intent's deep link and wires the profile-switch view
 * model to the menu. Subclasses set drawerEnabled and searchEnabled and call setupToolbar and
 * setupDrawer, and the lifecycle methods build on the views those calls find. onResume and onPause
 * are paired: one adds the network listener, queues warden shows and opens the quota subscription,
 * the other undoes each. The shared handler posts and removes one retry runnable as connectivity
 * changes.
 */
package app.landing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import rx.Subscription;

import com.google.android.material.tabs.TabLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.recording.QuotaType;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.mobile.EulaActivity;
import com.symerex.client.connect.mobile.ForceUpgradeActivity;
import com.symerex.client.connect.mobile.MainShellActivity;
import com.symerex.client.connect.mobile.MessageWarden;
import com.symerex.client.connect.mobile.MobileAppManager;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.client.connect.mobile.menu.MenuLayout;
import com.symerex.client.connect.mobile.webview.WebViewActivity;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;
import com.quadro.tv.platform.R;

import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.ProgramItem;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.di.AppComponent;
import app.error.ErrorAlert;
import app.error.code.ErrorCodeBuilder;
import app.menu.MenuItem2;
import app.offer.details.v1.OfferDetailsFragment;
import app.offer.model.OfferDetails;
import app.offers.PurchaseManager;
import app.playback.options.TabsHelper;
import app.profile.avatar.ProfileSwitchViewModel;
import d.a.a.a.b.analytics.Analytics;
import app.util.TextBuilders;

import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

/**
 * Base {@link app.base.BaseActivity} class, which adds a few common
 * components such as {@link Toolbar} and {@link DrawerLayout}
 */
public abstract class BaseActivity extends app.base.BaseActivity
        implements NetworkManager.NetworkListener {
    /**
     * Set only by handleDeepLink from the URI's "isDeepLink" query parameter, which counts as true
     * when absent; an intent with no data leaves the previous value in place.
     */
    public boolean isDeepLink = false;
    /**
     * onDestroy unregisters this from the local broadcast manager and then clears it. An
     * IllegalArgumentException from that call is logged, not thrown.
     */
    public BroadcastReceiver universalFiltersReceiver;
    /**
     * Quota-change subscription. onResume replaces it and onPause disposes it, so at most one is
     * live while the screen is in front.
     */
    public Subscription subscription;
    /**
     * Created in onCreate; the drawer's profile-switch action calls it, and its two live-data
     * streams report the result back to menuLayout.
     */
    public ProfileSwitchViewModel profileViewModel;
    /**
     * Found by setupDrawer and cleared in onDestroy; null whenever the drawer is disabled.
     */
    public DrawerLayout drawerLayout;
    public MenuLayout menuLayout;
    /**
     * Built in setupDrawer; onPostCreate and the home-button handling use it whenever
     * drawerEnabled is true.
     */
    public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Set by setupToolbar; getSupportActionBar treats null here as having no action bar.
     */
    public Toolbar toolbar;

    /**
     * Read by onCreateOptionsMenu: false hides the search item, true tints and shows it.
     */
    public boolean searchEnabled = false;
    /**
     * Must be true before setupDrawer runs. It also gates menu-key toggling, options handling,
     * menu-tab selection and the toggle sync in onPostCreate, and that sync assumes setupDrawer
     * has already built drawerToggle.
     */
    public boolean drawerEnabled = false;
    /**
     * Value of the "preferredNetwork" query parameter. It is written only when that parameter is
     * present, so a value from an earlier link stays if a later link omits it.
     */
    public String deepLinkNetwork;
    public String defaultText = "";

    /**
     * A single shared instance, so removeCallbacks in onNetworkConnected cancels exactly what
     * onResume or onNetworkDisconnected posted.
     */
    public final Runnable retryNetworkRunnable = () -> NetworkManager.showNoNetworkDialog(null);

    /**
     * selectMenuTabForScreen matches this name against menu item descriptions and home-tab
     * entries.
     */
    public String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Up navigation can be redirected per launch. If the intent extras hold
     * "activity_parent_class_extra", the class with that name becomes the target. A missing key or
     * a class that cannot be loaded falls back to the superclass result.
     */
    @Override
    public Intent getParentActivityIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("activity_parent_class_extra")) {
            try {
                Class<?> parentClass = Class.forName(
                        intent.getExtras().getString("activity_parent_class_extra"));
                return new Intent(this, parentClass);
            } catch (ClassNotFoundException e) {
                return super.getParentActivityIntent();
            }
        }

        return super.getParentActivityIntent();
    }

    /**
     * Performs an auto date/time check.
     *
     * @return true, if the auto date/time setting is OFF
     */
    public boolean checkAutoDateTime() {
        // Defaults to true, so the check runs until the user ticks "do not show again" in the
        // dialog.
        boolean showDialog = Preferences.getInstance().preferences
                .getBoolean("show_auto_date_time_dialog", true);
        if (showDialog) {
            // A missing AUTO_TIME setting reads as 0 and so counts as off; only the value 1 counts
            // as on.
            int autoDateTime = Settings.Global.getInt(getContentResolver(),
                    Settings.Global.AUTO_TIME, 0);
            boolean isSet = autoDateTime == 1;
            if (!isSet) {
                SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                builder.titleId = R.string.device_error_title;
                builder.messageId = R.string.auto_date_time_off;
                builder.setCancelable(false);
                builder.positiveButtonTextId = R.string.close;
                // The checkbox comes from the custom dialog_with_checkbox layout set below.
                // Checking it stores false, which suppresses later dialogs; unchecking stores true
                // again. commit writes the preference synchronously.
                builder.showListener = dialog -> {
                    CheckBox checkBox =
                            dialog.findViewById(R.id.dialog_checkbox);

                    checkBox.setHint(Dictionary.getInstance().getString(
                            R.string.do_not_show_again));

                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                            Preferences.getInstance().editor
                                    .putBoolean("show_auto_date_time_dialog", !isChecked).commit());
                };
                builder.layoutId = R.layout.dialog_with_checkbox;
                SimpleAlert alert = (SimpleAlert) builder.build();
                alert.show(this);
            }
            // True only when the check ran and automatic time is off. Once the user has opted out,
            // the method returns false without reading the setting.
            return !isSet;
        }
        return false;
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Without a toolbar from setupToolbar, hide() is called on any action bar the superclass
        // holds and null is returned, so callers must null-check.
        ActionBar actionBar = super.getSupportActionBar();
        if (toolbar == null) {
            if (actionBar != null) {
                actionBar.hide();
            }
            actionBar = null;
        }
        return actionBar;
    }

    /**
     * Subclasses return the content the screen shows. logScreenView sends type-specific analytics
     * for video, series, channel, program or tile data; null takes the generic path.
     */
    public Object getScreenContent() {
        return null;
    }

    /**
     * Always null, so the platform action bar is never used; callers go through
     * getSupportActionBar.
     */
    @Override
    @Deprecated
    public android.app.ActionBar getActionBar() {
        return null;
    }

    /**
     * Call after the content view is set, since the toolbar is looked up by id. Without a toolbar
     * view, the field stays null and getSupportActionBar hides any action bar and returns null.
     */
    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setLogoDescription(R.string.logo_description);
            setSupportActionBar(toolbar);

            // The toolbar has just been installed, so this returns the superclass bar; the null
            // check covers a superclass that has none.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                return;
            }

            // No up arrow; the home area is shown and, with a drawer, acts as the drawer toggle.
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);

            // Get the activity title from the activity metadata
            try {
                ComponentName comp = getComponentName();
                ActivityInfo ai = getPackageManager().getActivityInfo(comp, 0);
                // labelRes is 0 when the activity has no label resource in its manifest entry, and
                // then the title is left unchanged.
                if (ai != null && ai.labelRes != 0) {
                    // The title text comes from the client dictionary by resource id, not from
                    // Android resources. The cast requires the app component to be a
                    // RestClientComponent.
                    actionBar.setTitle(((AppComponent.RestClientComponent) AppManager.appComponent)
                            .getClientDictionary().getString(ai.labelRes));
                }
            } catch (PackageManager.NameNotFoundException e) {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                        " failed to set title, message {}", new Object[]{e.getMessage()});
            }
        }
    }

    /**
     * No-op unless drawerEnabled. Otherwise the layout must contain the menu_drawer and menu
     * views, which are dereferenced without a null check.
     */
    public void setupDrawer() {
        if (!drawerEnabled) {
            return;
        }

        drawerLayout = findViewById(R.id.menu_drawer);
        drawerLayout.setScrimColor(getResources().getColor(R.color.side_menu_scrim_color));
        menuLayout = findViewById(R.id.menu);
        menuLayout.setDrawerLayout(drawerLayout);
        // The switch result reaches the menu through the profileLiveData observer set up in
        // onCreate, and failures reach it through switchErrorLiveData.
        menuLayout.setOnProfileSwitchAction((String profileId) ->
                profileViewModel.switchProfile(profileId));

        final int drawerOpenDesc = R.string.drawer_open;
        final int drawerCloseDesc = R.string.drawer_close;
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, drawerOpenDesc,
                drawerCloseDesc) {
            // drawer opened
            @Override
            public void onDrawerOpened(View view) {
                // Invalidating re-runs onCreateOptionsMenu, which clears the menu first, so items
                // are rebuilt rather than duplicated.
                BaseActivity.this.invalidateOptionsMenu();
                // -1 means no row is selected; opening the drawer then selects the first row.
                if (menuLayout.getSelectedRowIndex() == -1) {
                    menuLayout.setSelectedRow(0);
                }
                super.onDrawerOpened(view);
            }

            // drawer closed
            @Override
            public void onDrawerClosed(View view) {
                BaseActivity.this.invalidateOptionsMenu();
                // Each close calls showMenuList on the menu before the toggle runs its own close
                // handling.
                menuLayout.showMenuList();
                super.onDrawerClosed(view);
            }
        };

        // As a listener the toggle receives the open and close callbacks that drive its indicator;
        // onPostCreate syncs it with the initial state.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Does nothing but log a debug message when getScreenName returns null. Offers are looked up
     * only when the screen supplies a non-empty tag list.
     */
    @Override
    public void logScreenView() {
        String screenName = getScreenName();
        if (screenName != null) {
            List<String> screenTags = getScreenTags();

            List<OfferDetails> offerDetails = null;
            if (screenTags != null && !screenTags.isEmpty()) {
                VendingManager vendingManager = VendingManager.getInstance();
                offerDetails = vendingManager.getOfferDetails(screenTags,
                        vendingManager.getOffers(screenTags));
            }

            // add offers into analytics
            if ("Shop/Pack Details Page".equals(screenName)) {
                // On the pack details screen, purchase info is replaced only when offers were
                // found, so missing tags keep the earlier info. Every other screen sets it even to
                // null, clearing the old value.
                if (offerDetails != null) {
                    Analytics.initPurchaseInfo(offerDetails);
                }
            } else {
                // always send offers, even if null
                Analytics.initPurchaseInfo(offerDetails);
            }

            // The type checks run in order and the first match wins. Content of any other type
            // gets no content analytics, though the screen view is still tracked below.
            Object screenContent = getScreenContent();
            if (screenContent != null) {
                if (screenContent instanceof VideoOnDemandData) {
                    VideoOnDemandData videoData = (VideoOnDemandData) screenContent;
                    Analytics.initVodInfo(videoData, null);
                    RemoteLogHub.getInstance().contentInfo.update(videoData, null);
                } else if (screenContent instanceof SeriesData) {
                    SeriesData seriesData = (SeriesData) screenContent;
                    Analytics.initVodInfo(null, seriesData);
                    RemoteLogHub.getInstance().contentInfo.update(
                            (VideoOnDemandData) null, seriesData);
                } else if (screenContent instanceof ChannelItem) {
                    ChannelItem channelItem = (ChannelItem) screenContent;
                    Analytics.initLiveVideoInfo(channelItem, (ProgramItem) null);
                    RemoteLogHub.getInstance().contentInfo.update(
                            channelItem, null);
                } else if (screenContent instanceof ProgramItem) {
                    ProgramItem programItem = (ProgramItem) screenContent;
                    Analytics.initLiveVideoInfo((ChannelItem) null, programItem);
                    // The log hub receives the item's program, not the ProgramItem itself.
                    RemoteLogHub.getInstance().contentInfo.update(
                            (ChannelItem) null, programItem.getProgram());
                } else if (screenContent instanceof ContentData) {
                    ContentData contentData = (ContentData) screenContent;
                    Analytics.trackContentTile(contentData);
                    RemoteLogHub.getInstance().contentInfo.update(contentData, "");
                }
            } else {
                if (!((Object) this instanceof OfferDetailsFragment)) {
                    Analytics.initVideoInfo();
                }
                //Log a message if the screen has not implemented getContentInfo()
                RemoteLogHub.getInstance().debug(TAG, "getContentInfo() was not implemented" +
                        " for class {}", this.getClass().getSimpleName());
            }

            // Update current screen name used for all analytics
            Analytics.trackScreenView(screenName);
            // Emitted after the analytics screen name is updated, so listeners on the event
            // subject see the new screen.
            RemoteLogHub.getInstance().eventSubject
                    .onNext(new ViewedScreenEvent(screenName));
        } else {
            //Log a message if the screen name was not implemented
            RemoteLogHub.getInstance().debug(TAG, "getScreenName() was not implemented for"
                            + " class {}", this.getClass().getSimpleName());
        }
    }


    /**
     * When the framework cannot navigate up, the intent is started with CLEAR_TOP and SINGLE_TOP,
     * so an existing target in the task is reused and the activities above it are removed. Either
     * way the method reports true.
     */
    @Override
    public boolean navigateUpTo(Intent upIntent) {
        final boolean isNaviagated = super.navigateUpTo(upIntent);
        if (!isNaviagated) {
            final int flagActivityClearTop = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            final int flagActivitySingleTop = Intent.FLAG_ACTIVITY_SINGLE_TOP;
            startActivity(
                    upIntent.addFlags(flagActivityClearTop | flagActivitySingleTop));
        }

        return true;
    }

    /**
     * Select the highlighted menu tab that corresponds to the current screen.
     */
    public void selectMenuTabForScreen() {
        // Needs an enabled and built drawer. Menu items are matched case-insensitively on their
        // description, and a match takes its row index from the item's flags.
        if (!drawerEnabled || menuLayout == null) {
            return;
        }

        String screen = getSimpleClassName();
        int position = -1;

        //search thru menu items that have an explicit row index
        for (MenuItem2 menuItem : menuLayout.menuItems) {
            if (menuItem.description.equalsIgnoreCase(screen)) {
                position = menuItem.flags;
                break;
            }
        }

        //didn't find a menu item so look for a home tab that matches
        if (position == -1) {
            // Fallback: a home-tab entry whose end matches dotScreen selects row 0. The leading
            // dot keeps a class such as MyHomeActivity from matching an entry that ends in
            // HomeActivity.
            String dotScreen = TextBuilders.concatTwo(".", screen);
            String[] homeTabs = menuLayout.context.getResources()
                    .getStringArray(R.array.home_tabs_array);
            for (String homeTab : homeTabs) {
                if (homeTab.endsWith(dotScreen)) {
                    position = 0;  //HOME tab is at position zero
                    break;
                }
            }
        }

        // With no match, the current selection is left unchanged.
        if (position >= 0) {
            menuLayout.setSelectedRow(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is applied before super.onCreate so the first layout uses it.
        TabsHelper.applyOrientation(this);

        final boolean finish =
                AppManager.appLifecycle.shouldRedirectToSplash(this);

        // On the splash-redirect path, saved state is dropped so nothing is restored into an
        // activity that is about to finish.
        super.onCreate(finish ? null : savedInstanceState);

        if (finish) {
            // Returning here skips deep-link handling, the dictionary subscription and the view
            // model, so none of those fields are set for this instance.
            finish();
            return;
        }

        // Handle deep link data of the launching intent
        handleDeepLink(getIntent());

        // Paired with the unsubscribe call at the end of onDestroy.
        subscribeToDictionaryLanguageChangedObservable();

        //set up the profile switch ViewModel
        profileViewModel = ViewModelProviders.of(this).get(ProfileSwitchViewModel.class);
        // Observers are tied to this activity's lifecycle. The profile is applied only when a
        // drawer menu exists.
        profileViewModel.profileLiveData.observe(this, (Profile profile) -> {
            if (menuLayout != null) {
                menuLayout.switchProfile(profile);
            }
        });

        // Hides the switch progress, then shows an error alert. With no diagnostic code the title
        // is empty; otherwise a "NET" code is built from that status and the error. Retry calls
        // onProfileSelected again with the same id on the menu captured here.
        profileViewModel.switchErrorLiveData.observe(this, result -> {
            MenuLayout layout = menuLayout;
            if (layout != null) {
                String profileId = result.getProfileId();
                Throwable throwable = result.getError();
                layout.hideProgressDialog();
                Integer diagnosticCode = RestUtil.diagnosticCode(throwable);
                String errorCode;
                if (diagnosticCode == null) {
                    errorCode = "";
                } else {
                    ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
                    codeBuilder.httpStatus = diagnosticCode;
                    codeBuilder.withError(throwable);
                    errorCode = codeBuilder.build();
                }
                ErrorAlert.Builder alertBuilder = new ErrorAlert.Builder(
                        TextBuilders.concatTwo("Menu Layout switchProfile error: ", String.valueOf(throwable)));
                alertBuilder.cause = throwable;
                alertBuilder.setTitle(errorCode)
                        .setRetryAction(() -> layout.onProfileSelected(profileId)).show(BaseActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first because the drawer callbacks invalidate the menu repeatedly.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.main, menu);
        // The main menu resource must contain action_search, since item is used without a null
        // check.
        final MenuItem item = menu.findItem(R.id.action_search);
        if (searchEnabled) {
            // The tint is set on the wrapped drawable, which is then put back on the item.
            Drawable icon = androidx.core.graphics.drawable.DrawableCompat.wrap(item.getIcon());
            // getSearchIconColor supplies a color resource id, which is resolved here; subclasses
            // override it to change the tint.
            icon.setTint(getResources().getColor(getSearchIconColor()));
            item.setIcon(icon);
        } else {
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The superclass runs first; cleanup follows. Fields are cleared so the destroyed activity
        // does not keep its drawer views and toggle.
        super.onDestroy();

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, " onDestroy {} ",
                new Object[]{getClass().getSimpleName()});

        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(universalFiltersReceiver);
        } catch (IllegalArgumentException e) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                    "mUniversalFiltersReceiver is already unregistered, message {}",
                    new Object[]{e.getMessage()});
        }

        universalFiltersReceiver = null;

        if (menuLayout != null) {
            menuLayout.hideProgressDialog();
        }
        if (drawerLayout != null) {
            // Removes the toggle registered in setupDrawer before the reference is dropped.
            drawerLayout.setDrawerListener(null);
            drawerLayout = null;
        }
        menuLayout = null;
        drawerToggle = null;

        unsubscribeToDictionaryLanguageChangedObservable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Toggle the side menu with the menu key
        if (drawerEnabled && drawerLayout != null) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The same gravity value is used to check, close and open, so the menu key toggles
                // one drawer edge.
                if (drawerLayout.isDrawerOpen(8388611)) {
                    drawerLayout.closeDrawer(8388611);
                } else {
                    drawerLayout.openDrawer(8388611);
                }

            }
            // Both branches pass the key to super, so toggling the drawer does not consume the
            // menu key.
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNetworkConnected(NetworkUtil.NetworkState connectionState) {
        // Cancels a pending "no network" dialog once connectivity returns.
        mHandler.removeCallbacks(retryNetworkRunnable);
    }

    @Override
    public void onNetworkDisconnected() {
        // No retry is scheduled while a connection is still being made. The in-flight purchase is
        // cancelled either way.
        if (!NetworkUtil.isConnecting(this)) {
            mHandler.postDelayed(retryNetworkRunnable, getRetryDelay());
        }

        PurchaseManager.getInstance().cancelPurchase();
    }

    /**
     * Default of 0 shows the dialog on the handler's next turn; subclasses override it to wait
     * longer.
     */
    public int getRetryDelay() {
        return 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-parses deep-link data when an existing instance receives a new intent.
        handleDeepLink(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Without a drawer, all handling goes to the superclass.
        if (!drawerEnabled) {
            return super.onOptionsItemSelected(item);
        }

        // Common items are handled only when the superclass did not consume the event.
        if (!super.onOptionsItemSelected(item)) {
            final int itemId = item.getItemId();
            //handle menu item selections that are common to all screens
            if (itemId == android.R.id.home) {
                // Home is consumed only when the toggle's indicator is enabled; otherwise it falls
                // through and false is returned.
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            } else if (itemId == R.id.action_search) {
                // Search opens through its deep-link URL with CLEAR_TOP. The method still returns
                // false after starting it.
                ActivityLauncher.startUriWithFlags(this, DeepLinkUrls.searchUrl(),
                        new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP});
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop receiving connectivity changes
        NetworkManager.getInstance().networkListeners.remove(this);

        MessageWarden messageWarden = MobileAppManager.messageWarden;
        // Pending warden shows are dropped and the machine goes to idle, and onResume re-queues
        // them for the next visible screen.
        messageWarden.pendingShows.clear();
        messageWarden.machine.transition("showToIdle");

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Runs after state restore, so syncState sets the indicator to the restored drawer state.
        super.onPostCreate(savedInstanceState);
        if (drawerEnabled) {
            // sync the drawer indicator with the drawer state
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                "onRestoreInstanceState", new Object[0]);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Log the activity fragment name
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, " onResume {} ",
                new Object[]{getClass().getSimpleName()});
        // Highlights this screen's menu row on every return to the front.
        selectMenuTabForScreen();

        //tell the network manager to notify us of connectivity changes
        NetworkManager.getInstance().networkListeners.add(this);

        PurchaseManager purchaseManager = PurchaseManager.getInstance();
        // If the activity held by the purchase manager is the one that started the offer flow, the
        // purchase machine moves from waiting to ready.
        Activity purchaseOriginalOfferActivity =
                purchaseManager.machine.getData("originalOfferActivity", Activity.class);
        Activity currentActivity = purchaseManager.getActivity();
        if (currentActivity != null && currentActivity.equals(purchaseOriginalOfferActivity)) {
            purchaseManager.machine.transition("waitingToPurchase~readyToPurchase");
        }

        if (menuLayout != null) {
            menuLayout.onLoginChanged();
        }

        MessageWarden wd = MobileAppManager.messageWarden;
        // The warden flow runs on every screen except the shell, login, force-upgrade, EULA and
        // web-view screens.
        boolean enableEula = !(((Object) this instanceof MainShellActivity)
                || ((Object) this instanceof LoginActivity)
                || (this instanceof ForceUpgradeActivity)
                || (this instanceof EulaActivity)
                || (this instanceof WebViewActivity));
        if (enableEula) {
            if (FeatureFlags.INSTANCE.getEnableEulaCheck()
                    && !Preferences.getInstance().isEulaAccepted()) {
                // Queues a show entry while the feature flag is on and the EULA is not yet
                // accepted.
                wd.pendingShows.offer(0);
            }

            // A "show" state with no visible overlay is reset to idle so the idleToShow transition
            // below can start from idle.
            if (wd.machine.currentState.name.equalsIgnoreCase("show")) {
                if (wd.overlayController == null || !wd.overlayController.shown) {
                    wd.machine.transition("showToIdle");
                }
            }

            if (!wd.pendingShows.isEmpty()) {
                // The machine gets this activity as data before the transition that displays the
                // queued item.
                wd.machine.setData("activity", this);
                wd.machine.transition("idleToShow");
            }

        }

        // Drops any earlier subscription so a second onResume without onPause does not double the
        // alerts.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        subscription = RecordingManager.instance.getQuotaChanges()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(quotaChange -> {
                    // The alert appears only when selectedIndex is true and the new quota type is
                    // ZERO. Events are observed on the main thread because the handler shows UI.
                    if (quotaChange.getSelectedIndex() && quotaChange.getNewQuotaType() == QuotaType.ZERO) {
                        //display the dialog notifying the user of the downgrade
                        SimpleAlert.SimpleAlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                        builder.messageId = R.string.no_ndvr_subscription_downgrade_detected;
                        builder.positiveButtonTextId = R.string.ok;
                        builder.setCancelable(false);
                        builder.show(BaseActivity.this);
                    }
                });

        //display the "no network" dialog if needed after the retry delay
        if (!NetworkUtil.isConnected(this)
                && !NetworkUtil.isConnecting(this)) {
            // Same delay rule as onNetworkDisconnected; onNetworkConnected or a later reconnect
            // cancels it.
            mHandler.postDelayed(retryNetworkRunnable, getRetryDelay());
        }
    }

    /**
     * Final, so subclasses cannot change how links are read. For a query "preferredNetwork=abc",
     * deepLinkNetwork becomes "abc" and isDeepLink stays true; "isDeepLink=false" sets it to
     * false.
     */
    public final void handleDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            isDeepLink = uri.getBooleanQueryParameter("isDeepLink", true);
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                    " received deeplink {} ", new Object[]{uri.toString()});
            if (uri.getQueryParameterNames().contains("preferredNetwork")) {
                deepLinkNetwork = uri.getQueryParameter("preferredNetwork");
            }
        }
    }

    /**
     * Called by ActivityReceiver on each broadcast it receives; subclasses override it to reload.
     */
    public void onRefresh() {
        // Optional implementation
    }

    /**
     * The unbounded measure in scrollable mode gives the tabs' natural width. That width is
     * compared with the long screen side on tablets and the short side on phones, whatever the
     * current orientation. Example: tabs 900 px wide on a 1080x2340 phone gives 900 < 1080, so the
     * tabs become fixed and fill the width; at 1200 px they stay scrollable.
     */
    public void configureTabLayout(TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.measure(0, 0);

        final int tabHiddenWidth = tabLayout.getMeasuredWidth();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        final int tabVisibleWidth = AppManager.isTablet()
                ? Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)
                : Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (tabHiddenWidth < tabVisibleWidth) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            // The tab layout must already have layout params, that is, it must sit in a parent
            // layout, since they are edited without a null check.
            ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tabLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Return a list of tags associated with the current screen or null, if no tags available.
     * <p>
     * Tags are used to retrieve purchase offers associated with the current screen
     */
    public List<String> getScreenTags() {
        return null;
    }


    /**
     * Returns true without calling super, so the menu is always shown as built in
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A color resource id, not a color value; onCreateOptionsMenu resolves it.
     */
    public int getSearchIconColor() {
        return R.color.search_icon_color;
    }
}
