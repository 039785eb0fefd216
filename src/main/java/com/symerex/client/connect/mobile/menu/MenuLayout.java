/*
 * Drives a navigation drawer panel that has an account button, a sign-out button, an avatar, a
 * list of menu entries and a profile list that can take the menu's place. After inflation,
 * onFinishInflate binds the child views, fills both lists and subscribes to login changes; each
 * login change rebuilds the entries and refreshes the account button. The menu entries come from
 * two array resources and only include entries allowed by feature flags and login state. Each
 * entry carries a screen key that itemClickListener maps to a deep link or an in-place tab change.
 * Taps in the profile list go to an action set by the host, and the host is expected to answer
 * through switchProfile.
 */
package com.symerex.client.connect.mobile.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import rx.functions.Action1;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.login.SmartLockStoreKt;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.rest.data.Profile;
import com.quadro.tv.platform.R;

import app.base.AppStrings;
import d.a.a.a.b.analytics.Analytics;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.di.AppComponent;
import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.profile.avatar.ProfileImageModel;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;
import app.landing.BaseActivity;
import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemResource;
import app.playback.options.DialogHelper;
import app.profile.select.ProfileListAdapter;
import app.ui.shop.ShopActivity;
import app.util.TextBuilders;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Drawer panel view; the host must call setDrawerLayout and setOnProfileSwitchAction before the
 * user can tap, since the click handlers use both without null checks.
 */
public class MenuLayout extends RelativeLayout {

    public Context context;
    /**
     * Starts at -1 until a menu tap or setSelectedRow stores the tapped entry's flags value here.
     */
    public int selectedRow = -1;
    /**
     * Created on first use by showProgressDialog and reused for later messages.
     */
    public ProgressDialog progressDialog;
    /**
     * Filled by setupProfileList; the profile list click handler indexes it by row position, so it
     * must match the list the adapter was built from.
     */
    public List<Profile> profiles;
    /**
     * Handed to MenuAdapter by reference; loadMenuItems refills this same instance so the adapter
     * sees the new entries after notifyDataSetChanged.
     */
    public List<MenuItem2> menuItems = new ArrayList<>();
    public ListView menuList;
    public LinearLayout profileListLayout;
    public LinearLayout menuListLayout;
    public ProfileListAdapter profileAdapter;
    public MenuAdapter menuAdapter;
    public ListView profileList;
    /**
     * Receives the id of a profile the user picked in the profile list; onProfileSelected and the
     * profile click path call it without a null check.
     */
    public Action1<String> profileSwitchAction;
    public Button signInButton;
    public Button switchUserButton;
    public SimpleDraweeView accountImage;
    public DrawerLayout drawerLayout;
    /**
     * Any successful login rebuilds the button state and the menu entries through onLoginChanged.
     */
    public final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoggedIn() {
            onLoginChanged();
        }
    };
    /**
     * Resolved while fields are initialised, before any constructor body runs, so
     * AppManager.component must already implement RestClientComponent when the view is inflated.
     */
    public final LoginController loginController = ((AppComponent.RestClientComponent) AppManager.component).getLoginController();
    /**
     * Used for accessibility text and placeholder formatting; some visible labels come from
     * Dictionary.getInstance() instead.
     */
    public final Dictionary stringResolver;

    public MenuLayout(Context context) {
        super(context);
        this.context = context;
        // Each of the three constructors sets the same two fields, so a view built from code or
        // from XML behaves the same.
        this.stringResolver = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.stringResolver = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.stringResolver = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Balances the registerListener at the end of onFinishInflate, so a detached panel no
        // longer reacts to logins.
        loginController.unregisterListener(loginListener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // All child lookups must come before updateSignInState, which writes to signInButton,
        // switchUserButton and the avatar.
        menuList = (ListView) findViewById(R.id.menu_list);
        signInButton = (Button) findViewById(R.id.sign_in_button);
        switchUserButton = (Button) findViewById(R.id.switch_user_button);
        accountImage = (SimpleDraweeView) findViewById(R.id.account_image);
        menuListLayout = (LinearLayout) findViewById(R.id.menu_list_layout);
        profileListLayout = (LinearLayout) findViewById(R.id.profile_list_layout);
        profileList = (ListView) findViewById(R.id.profile_list);
        // The early return leaves menuAdapter null and registers no listener, which only matters
        // inside the layout editor.
        if (isInEditMode()) {
            // Inside the layout editor, skip the setup logic.
            return;
        }

        updateSignInState();

        signInButton.setOnClickListener(view -> {
            // When logged in, a tap only toggles the profile list, and only when more than one
            // profile is loaded; with one profile it does nothing.
            final LoginStatus loginStatus = loginController.getLoginStatus();
            if(loginStatus == LoginStatus.LoggedIn){
                // profiles is never null here because setupProfileList runs later in this method,
                // before any tap can arrive.
                if(this.profiles.size() > 1) {
                    if (profileListLayout.getVisibility() == View.VISIBLE) {
                        showMenuList();
                    } else {
                        // The profile list is reloaded just before it is shown, so it reflects the
                        // latest loaded profiles; the arrow refresh must follow the visibility
                        // change because the arrow direction is read from that visibility.
                        setupProfileList();
                        profileListLayout.setVisibility(View.VISIBLE);
                        menuListLayout.setVisibility(View.GONE);
                        refreshSignInArrow();
                    }
                }
            } else {
                // Logged-out path: the drawer closes first, then an interactive login starts if
                // the context is a BaseActivity.
                drawerLayout.closeDrawers();
                if (getActivity() != null) {
                    RemoteLogHub.getInstance().log("MenuLayout", EventConstants.LogLevel.INFO, "Sign in affordance pressed, forcing interactive login");
                    loginController.forceInteractiveLogin();
                }
            }
        });
        switchUserButton.setOnClickListener(view -> {
            // Sign-out asks for confirmation first; only the positive button acts, and Cancel or
            // dismissing the dialog changes nothing.
            SimpleAlert.SimpleAlertBuilder dialogBuilder = new SimpleAlert.SimpleAlertBuilder();
            dialogBuilder.messageId = R.string.sign_out_message;
            dialogBuilder.setButtons(R.string.ok, DialogInterface.BUTTON_POSITIVE, R.string.cancel);
            dialogBuilder.cancelable = true;
            dialogBuilder.buttonListener = button -> {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    drawerLayout.closeDrawers();
                    final BaseActivity activity = getActivity();
                    if (activity != null) {
                        // With user profiles enabled the button signs the account out; otherwise
                        // it starts a fresh interactive login so the user can switch accounts.
                        if (FeatureFlags.getEnableUserProfiles()) {
                            RemoteLogHub.getInstance().log("MenuLayout", EventConstants.LogLevel.INFO, "User requested to logout on menu");

                            ProfileManager.setLastLoggedInProfile();

                            ProfileManager manager = ((AppComponent.RestClientComponent)AppManager.component).getProfileManager();
                            // Clearing the selected-profile flag and the stored EPG state before
                            // logout means the next session starts without a chosen profile or old
                            // guide state.
                            manager.setProfileSelected(false);
                            Preferences.getInstance().clearEpgState();

                            // The dialog is not cancelable, so it stays until the logout callback
                            // below hides it.
                            showProgressDialog(Dictionary.getInstance().getString(R.string.profile_logout_message));
                            RemoteLogHub.getInstance().eventContext.userInfo.UserInitiatedAuth = "Yes";
                            RemoteLogHub.getInstance().log("MenuLayout", EventConstants.LogLevel.DEBUG,"User chose to log out, doing that now...");
                            // Auto sign in is disabled before the user is logged out.
                            SmartLockStoreKt.getSmartLockStore(activity).disableAutoSignIn().onErrorComplete()
                                    .andThen(rx.Completable.fromEmitter(subscriber -> {
                                                // The callback returns the user to the first pager
                                                // page, then rebuilds the panel for the logged-out
                                                // state before completing the Completable.
                                                loginController.logUserOut(() -> {
                                                    hideProgressDialog();
                                                    if (activity instanceof MainActivity) {
                                                        ViewPager pager = ((MainActivity) activity).viewPager;
                                                        if (pager != null) {
                                                            pager.setCurrentItem(0);
                                                        }
                                                    }
                                                    onLoginChanged();
                                                    subscriber.onCompleted();
                                                    return kotlin.Unit.INSTANCE;
                                                });
                                            }
                                    ))
                                    .subscribe();
                        } else {
                            ProfileManager.setLastLoggedInProfile();
                            RemoteLogHub.getInstance().log("MenuLayout", EventConstants.LogLevel.INFO,"User wants to switch accounts, forcing interactive login");
                            // After the interactive login finishes, only the account button is
                            // refreshed; the menu entries are rebuilt through loginListener if the
                            // login succeeds.
                            loginController.forceInteractiveLogin(status -> {
                                updateProfileButton();
                                return kotlin.Unit.INSTANCE;
                            });
                        }
                    }
                }
            };
            dialogBuilder.show(getActivity());
        });
        // Runs whether or not updateSignInState already loaded the profile list, so the profile
        // click handler and the sign-in toggle always have a populated profiles field.
        setupProfileList();

        loadMenuItems();
        // The adapter must exist before the listener is registered, because onLoginChanged calls
        // menuAdapter.notifyDataSetChanged.
        menuAdapter = new MenuAdapter(context, menuItems);
        menuList.setAdapter(menuAdapter);
        // The same listener serves the menu list and the profile list; it tells them apart by the
        // parent view's id.
        menuList.setOnItemClickListener(itemClickListener);
        loginController.registerListener(loginListener);
    }

    public void showMenuList() {
        profileListLayout.setVisibility(View.GONE);
        menuListLayout.setVisibility(View.VISIBLE);
        // Needed after the visibility change so the arrow points down again.
        refreshSignInArrow();
    }

    public void onLoginChanged() {
        // Order matters: the button state first, then the entries are rebuilt in place, then the
        // adapter is told to redraw.
        updateSignInState();
        loadMenuItems();
        menuAdapter.notifyDataSetChanged();
    }

    public final void updateSignInState() {
        // Logged out with anonymous mode off leaves the button text and style as they were.
        boolean isLoggedIn = loginController.getLoginStatus() == LoginStatus.LoggedIn;
        if (isLoggedIn) {
            updateProfileButton();
        } else if (FeatureFlags.getAllowAnonymousMode()) {
            signInButton.setText(Dictionary.getInstance().getString(R.string.menu_sign_in));
            signInButton.setContentDescription(stringResolver.getString(R.string.menu_sign_in));
            signInButton.setClickable(true);
            signInButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.menu_signin_btn_text_color));
            refreshSignInArrow();
        }

        // The sign-out button is visible only when logged in with user profiles enabled; every
        // other combination hides it.
        if (isLoggedIn) {
            if (FeatureFlags.getEnableUserProfiles()) {
                switchUserButton.setText(Dictionary.getInstance().getString(R.string.sign_out_button_title));
                switchUserButton.setVisibility(View.VISIBLE);
            } else {
                switchUserButton.setVisibility(View.GONE);
            }
        } else {
            switchUserButton.setVisibility(View.GONE);
        }
    }

    public int getSelectedRowIndex() {
        return selectedRow;
    }

    /**
     * Three outcomes: a lone unnamed admin profile gets a fixed label and a non-clickable button;
     * otherwise the active profile's nickname is shown and the button can open the profile list;
     * with profiles disabled it shows a carrier status line and cannot be tapped.
     */
    public final void updateProfileButton() {
        if (FeatureFlags.getEnableUserProfiles()) {
            ProfileManager profileManager = ProfileManager.getInstance();
            // Example: one profile whose admin nickname is empty gives the admin label; one
            // profile with a nickname, or two or more profiles, take the else branch.
            if (profileManager.getProfileCount() == 1 && StringUtils.isEmpty(profileManager.getAdminProfile().user_nick_name)) {
                signInButton.setText(Dictionary.getInstance().getString(R.string.admin_profile_text));
                signInButton.setContentDescription(stringResolver.getString(R.string.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", stringResolver.getString(R.string.admin_profile_text))));
                accountImage.setContentDescription(stringResolver.getString(R.string.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", stringResolver.getString(R.string.admin_profile_text))));
                refreshSignInArrow();
                ProfileImageModel.showCircularAvatar(profileManager.getAdminProfile(), accountImage);
                signInButton.setClickable(false);
            } else {
                Profile activeProfile = profileManager.getActiveProfile();
                // With no active profile the previous text and descriptions stay, but the avatar
                // call still receives null.
                if (activeProfile != null) {
                    signInButton.setText(activeProfile.user_nick_name);
                    signInButton.setContentDescription(stringResolver.getString(R.string.accessibility_profile_list_button, ImmutableMap.of("{PROFILE_NAME}", activeProfile.user_nick_name)));
                    accountImage.setContentDescription(stringResolver.getString(R.string.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", activeProfile.user_nick_name)));
                }
                refreshSignInArrow();
                ProfileImageModel.showCircularAvatar(activeProfile, accountImage);
                signInButton.setClickable(true);
            }
            // Reloads the profile list so it matches the profile set the button now reflects.
            setupProfileList();
        } else {
            // The carrier name from app resources fills the placeholder in the dictionary string.
            signInButton.setText(Dictionary.getInstance().format(R.string.menu_signed_in_with_carrier, new Object[]{context.getString(R.string.carrier_name)}));
            signInButton.setClickable(false);
            signInButton.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.menu_signin_status_text_color));
            refreshSignInArrow();
        }
    }

    public void setOnProfileSwitchAction(Action1<String> onProfileSwitchAction) {
        this.profileSwitchAction = onProfileSwitchAction;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public void onProfileSelected(String profileId) {
        // Passes the id straight to the host's action, the same one used by profile list taps.
        profileSwitchAction.call(profileId);
    }

    public final void setupProfileList(){
        // A new adapter is created on every call rather than reusing profileAdapter, and the click
        // listener is set again along with it.
        this.profiles = ProfileManager.getInstance().getLoadedProfiles();
        profileAdapter = new ProfileListAdapter(this.profiles, context);
        profileList.setAdapter(profileAdapter);
        profileList.setOnItemClickListener(itemClickListener);
    }

    public final void refreshSignInArrow(){
        Drawable arrow = null;
        // The direction follows the list's current visibility, so callers must change visibility
        // before calling this.
        int arrowResId = profileListLayout.getVisibility() == View.VISIBLE ? R.drawable.signin_arrow_up : R.drawable.signin_arrow_down;
        // Example: three profiles with the list hidden give the down arrow; one profile passes
        // null, which removes any arrow.
        if (ProfileManager.getInstance().getProfileCount() > 1) {
            arrow = AppUtils.getCompatDrawable(context, arrowResId);
        }
        signInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }

    public final void loadMenuItems() {
        // Builds the new list first, then swaps its contents into menuItems; callers must notify
        // menuAdapter afterwards.
        List<MenuItem2> positions = assembleMenuOptions(getContext(), loginController);
        menuItems.clear();
        menuItems.addAll(positions);
    }

    /**
     * Gives the anonymous click listener access to the private getActivity.
     */
    public static BaseActivity activityOf(MenuLayout menuLayout) {
        return menuLayout.getActivity();
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
            // Null when the context is not a BaseActivity; menu taps then do nothing but close the
            // drawer.
            final BaseActivity activity = activityOf(MenuLayout.this);
            if (parent.getId() == R.id.menu_list) {
                if (activity != null) {
                    // The row id, not the position argument, is used as the index into menuItems,
                    // so the adapter's ids must match list indexes.
                    selectedRow = menuItems.get((int) id).flags;

                    // The keys come from assembleMenuOptions; keys without a case, such as
                    // MusicFragment, LogOut and Invalid, only close the drawer below.
                    switch (menuItems.get((int) id).description) {

                        // Inside MainActivity this switches to page 0 in place and records the
                        // previous page. It also drops the cached tab pages and recreates the
                        // tabs. From any other activity the home link is launched with CLEAR_TOP
                        // and NEW_TASK instead.
                        case "FeaturedFragment":
                            if(activity instanceof MainActivity) {
                                ((MainActivity) activity).resetTabs();
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.currentTabIndex = mainActivity.viewPager.getCurrentItem();
                                mainActivity.viewPager.setCurrentItem(0);
                                mainActivity.pageRegistry.fragments.clear();
                                mainActivity.tabPageAdapter.notifyDataSetChanged();
                            } else {
                                // The extras flag the home screen to open on the featured page;
                                // the result code -1 is passed through unchanged.
                                ActivityLauncher.startUriForResult(activity,
                                        DeepLinkUrls.homeUrl(),
                                        new int[] {Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_NEW_TASK}, -1,
                                        new Intent().putExtra("goto_featured", true).putExtra("allow_app_launch", true));
                            }
                            break;
                        case "VideoFragment": {
                            // The builder starts with the base deep link URL and is joined with
                            // the app context, the screen path and a query flag marking the launch
                            // as not from an outside deep link; the same shape repeats in the
                            // cases below.
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUriWithFlags(activity,
                                    TextBuilders.join(DeepLinkUrls.appContext,
                                            AppManager.isTv() ? AppStrings.path_tv_browse_live : AppStrings.path_live,
                                            builder, "?", "isDeepLink=false"), null);
                            break;
                        }
                        case "FeaturedMusicFragment": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity,
                                    TextBuilders.join(DeepLinkUrls.appContext,
                                            AppManager.isTv() ? AppStrings.path_tv_browse_music : AppStrings.path_featured_music,
                                            builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "ServicesFragment": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_services, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "GamesFragment": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_games, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "AppsFragment": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_apps, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "ChannelBFragment": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_channelb, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "FeaturedSpanishFragment": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_featured_spanish, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "ShopActivity":
                            // A tap from inside ShopActivity launches nothing, so the shop is not
                            // stacked on itself.
                            if (!(activity instanceof ShopActivity)) {
                                ActivityLauncher.startUriForResult(activity, DeepLinkUrls.shopUrl(), null, -1, null);
                            }
                            break;
                        case "SettingsActivity": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUriForResult(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_settings, builder, "?", "isDeepLink=false"), null, -1, null);
                            break;
                        }
                        case "ParentalControlsOptionPage":
                            ProfileManager profileManager = ((AppComponent.RestClientComponent)AppManager.component).getProfileManager();
                            Profile activeProfile = profileManager.getActiveProfile();
                            if (activeProfile != null) {
                                // With a PIN on the account the parental controls screen opens;
                                // without one the drawer closes and a dialog is shown instead;
                                // with no active profile nothing opens.
                                if (activeProfile.account.pin_enabled) {
                                    ActivityLauncher.startUri(activity, DeepLinkUrls.parentalControlUrl());
                                } else {
                                    activity.drawerLayout.closeDrawer(Gravity.START);
                                    DialogHelper.instance.showActivityDialog(activity);
                                }
                            }
                            break;
                        case "DeviceInfoPage": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_device_info, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "LegalPage": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_legal, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        case "EasterEggSettings": {
                            StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                            ActivityLauncher.startUri(activity, TextBuilders.join(DeepLinkUrls.appContext, AppStrings.path_easteregg, builder, "?", "isDeepLink=false"));
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else if (parent.getId() == R.id.bottom_menu_list && activity != null) {
                ((ListView) parent).clearChoices();
            } else if(parent.getId() == R.id.profile_list) {
                // Tapping the profile that is already active acts like tapping the account button,
                // which hides the profile list; the early return keeps the drawer open.
                if(ProfileManager.getInstance().getActiveProfileId().equalsIgnoreCase(profiles.get(position).profile_id)) {
                    signInButton.callOnClick();
                    return;
                } else {
                    // The progress dialog stays until switchProfile hides it, so the host's action
                    // is expected to end in that call.
                    showProgressDialog(Dictionary.getInstance().getString(R.string.profile_switch_user_message));
                    profileSwitchAction.call(profiles.get(position).profile_id);
                }
            }
            // Reached for every path except the active-profile tap above; a null drawerLayout
            // fails here.
            drawerLayout.closeDrawers();
        }
    };

    public void setSelectedRow(int position) {
        // Reads the flags value of the entry at the given position and checks that row only when
        // it lies inside the adapter's range.
        int row = menuItems.get(position).flags;
        // Example: an entry with flags 4 and an adapter count of 6 checks row 4; flags -1 or 6
        // changes nothing and leaves selectedRow as it was.
        if (row >= 0 && row < menuAdapter.getCount()) {
            ((ListView) findViewById(R.id.menu_list)).setItemChecked(row, true);
            selectedRow = row;
        }
    }

    private BaseActivity getActivity() {
        BaseActivity activity = null;
        try {
            // Only a direct BaseActivity context succeeds; any other context is logged and null is
            // returned, so every caller checks for null.
            activity = (BaseActivity) context;
        } catch (ClassCastException e) {
            RemoteLogHub.getInstance().log("MenuLayout", EventConstants.LogLevel.ERROR, "Activity not found");
        }
        return activity;
    }

    public final void showProgressDialog(String message) {
        // Built once with a fixed title and no cancel, so only hideProgressDialog closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(Dictionary.getInstance().getString(R.string.profile_wait_message));
            progressDialog.setCancelable(false);
        }
        // Each call replaces the message on the shared dialog, so showing it again during a switch
        // just changes the text.
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if no dialog has been made yet or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Updates the menu for the newly selected profile and reports the switch to analytics.
     */
    public void switchProfile(Profile selectedProfile) {
        ProfileManager profileManager = ((AppComponent.RestClientComponent)AppManager.component).getProfileManager();

        // Clearing before setting replaces the stored last-logged-in profile with the current one.
        profileManager.clearLastLoggedInProfile();
        ProfileManager.setLastLoggedInProfile();

        Analytics.trackScreenView("Switch Profile");
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        ViewedScreenEvent event = new ViewedScreenEvent("Switch Profile");
        logHub.eventBus.viewedScreens.onNext(event);
        // Marks a profile as chosen, the reverse of what sign-out sets.
        profileManager.setProfileSelected(true);

        // Update the sign in button to show the newly selected profile
        hideProgressDialog();
        // These updates match what updateProfileButton shows for an active profile, using the
        // passed profile directly.
        ProfileImageModel.showCircularAvatar(selectedProfile, accountImage);
        signInButton.setText(selectedProfile.user_nick_name);
        signInButton.setContentDescription(stringResolver.getString(R.string.accessibility_profile_list_button, ImmutableMap.of("{PROFILE_NAME}", selectedProfile.user_nick_name)));
        accountImage.setContentDescription(stringResolver.getString(R.string.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", selectedProfile.user_nick_name)));
        refreshSignInArrow();
        // The profile adapter redraws its rows, so the checked state can move to the new profile.
        profileAdapter.notifyDataSetChanged();
        profileListLayout.invalidate();

        // The simulated tap toggles the profile list according to its current state; the following
        // showMenuList makes sure the menu list ends up visible whatever the tap did.
        signInButton.callOnClick();
        showMenuList();

        // Other screens listening locally for this action can refresh themselves for the new
        // profile.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.symerex.mobiconnect.REFRESH_UI"));

        String profileSwitchMessage = stringResolver.getString(R.string.profile_switched, ImmutableMap.of("{PROFILE_NAME}", selectedProfile.user_nick_name));
        AppCompatActivity snackbarActivity = getActivity();
        if (snackbarActivity != null) {
            // The duration argument is in milliseconds, so the message shows for three seconds;
            // the view must contain main_layout.
            Snackbar snackbar = Snackbar.make(snackbarActivity.findViewById(R.id.main_layout),
                    profileSwitchMessage, 3000);
            snackbar.getView().setBackgroundColor(
                    AppUtils.getColorCompat(context, R.color.highlight));
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(AppUtils.getColorCompat(context, R.color.black));
            View snackbarView = snackbar.getView();
            ViewGroup.LayoutParams params = snackbarView.getLayoutParams();
            // Sets the width field of the snackbar view's layout params to MATCH_PARENT before it
            // is shown.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            snackbar.show();
        }
    }

    private List<MenuItem2> assembleMenuOptions(Context context, LoginController loginController) {

        // get all the items that can form the menu
        List<MenuItem2> configuredMenuItems = new ArrayList<>();
        // Keyed by each resource's iconResource field, which is later matched against the ids in
        // the menu_configuration array.
        Map<Integer, MenuItemResource> availableMenuItemMap = new HashMap<>();

        boolean isLoggedIn = loginController.getLoginStatus() == LoginStatus.LoggedIn;

        // The shop entry exists only when the shop flag is on, and parental controls only while
        // logged in; all other entries are always available.
        if (FeatureFlags.getEnableShop()) {
            MenuItemResource itemResource = new MenuItemResource(R.id.menu_shop, R.string.menu_shop_text, R.drawable.menu_icon_shop, null);
            availableMenuItemMap.put(itemResource.iconResource, itemResource);
        }

        MenuItemResource itemResource = new MenuItemResource(R.id.menu_settings, R.string.settings_text, R.drawable.menu_icon_settings, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        if (isLoggedIn) {
            itemResource = new MenuItemResource(R.id.menu_parental_control, R.string.parental_controls_text, R.drawable.menu_icon_parental_control, null);
            availableMenuItemMap.put(itemResource.iconResource, itemResource);
        }

        itemResource = new MenuItemResource(R.id.menu_device_info, R.string.device_info, R.drawable.menu_icon_device_info, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_legal, R.string.legal_text, R.drawable.menu_icon_legal, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_featured_tab, R.string.home_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_videos_tab, R.string.videos_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_featured_music_tab, R.string.featured_music_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_services_tab, R.string.services_offers_option, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_games_tab, R.string.games_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_apps_tab, R.string.apps_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_channel_b_tab, R.string.channelb_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        itemResource = new MenuItemResource(R.id.menu_featured_spanish_tab, R.string.featured_spanish_tab, null);
        availableMenuItemMap.put(itemResource.iconResource, itemResource);

        // Get the submenu/menu configurations
        HashSet<Integer> submenuItems = new HashSet<>();
        // A missing resource id in the array reads as -1; the array is recycled once its ids are
        // copied into the set.
        TypedArray submenuArray = context.getResources().obtainTypedArray(R.array.submenu_configuration);
        for(int i = 0; i < submenuArray.length(); i++) {
            submenuItems.add(submenuArray.getResourceId(i, -1));
        }
        submenuArray.recycle();

        // Build the menu list
        TypedArray menuArray = context.getResources().obtainTypedArray(R.array.menu_configuration);
        for (int i = 0; i < menuArray.length(); i++) {
            int configId = menuArray.getResourceId(i, -1);
            // Ids with no entry, such as the shop when its flag is off or parental controls while
            // logged out, are logged as errors and skipped.
            MenuItemResource menuOption = availableMenuItemMap.get(configId);

            if (menuOption != null) {
                // The title is the dictionary text for the entry's label, and it is also what
                // decides the screen key below.
                String title = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary().getString(menuOption.textResource);

                // Map the item title to the screen it opens
                String description;
                Dictionary clientDictionary = ((AppComponent.RestClientComponent)AppManager.component).getClientDictionary();
                // The key is found by comparing the title text against dictionary strings in this
                // order, and the first match wins; two labels with the same text get the earlier
                // key, and a title matching none of them becomes Invalid.
                if(clientDictionary.getString(R.string.home_tab).equals(title)) {
                    description = "FeaturedFragment";
                } else if(clientDictionary.getString(R.string.videos_tab).equals(title)) {
                    description = "VideoFragment";
                } else if(clientDictionary.getString(R.string.music_tab).equals(title)) {
                    description = "MusicFragment";
                } else if(clientDictionary.getString(R.string.featured_music_tab).equals(title)) {
                    description = "FeaturedMusicFragment";
                } else if(clientDictionary.getString(R.string.services_offers_option).equals(title)) {
                    description = "ServicesFragment";
                } else if(clientDictionary.getString(R.string.games_tab).equals(title)) {
                    description = "GamesFragment";
                } else if(clientDictionary.getString(R.string.apps_tab).equals(title)) {
                    description = "AppsFragment";
                } else if(clientDictionary.getString(R.string.channelb_tab).equals(title)) {
                    description = "ChannelBFragment";
                } else if(clientDictionary.getString(R.string.featured_spanish_tab).equals(title)) {
                    description = "FeaturedSpanishFragment";
                } else if(clientDictionary.getString(R.string.menu_shop_text).equals(title)) {
                    description = "ShopActivity";
                } else if(clientDictionary.getString(R.string.settings_text).equals(title)) {
                    description = "SettingsActivity";
                } else if(clientDictionary.getString(R.string.parental_controls_text).equals(title)) {
                    description = "ParentalControlsOptionPage";
                } else if(clientDictionary.getString(R.string.device_info).equals(title)) {
                    description = "DeviceInfoPage";
                } else if(clientDictionary.getString(R.string.legal_text).equals(title)) {
                    description = "LegalPage";
                } else if(clientDictionary.getString(R.string.menu_esteregg_settings_text).equals(title)) {
                    description = "EasterEggSettings";
                } else if(clientDictionary.getString(R.string.menu_logout_text).equals(title)) {
                    description = "LogOut";
                } else {
                    description = "Invalid";
                }

                // The fourth argument is the count of entries kept so far. Example: if the array
                // lists settings then parental controls while logged out, settings gets 0 and
                // parental controls is skipped, so the next kept entry gets 1. The fifth argument
                // is 1 when the id is listed in submenu_configuration.
                MenuItem2 item = new MenuItem2(menuOption.iconResource, title, 1, configuredMenuItems.size(), submenuItems.contains(menuOption.iconResource) ? 1 : 0, description);
                configuredMenuItems.add(item);
            } else {
                RemoteLogHub.getInstance().log("MenuLayout", EventConstants.LogLevel.ERROR, "Failed to find Menu item.");
            }
        }
        // Recycled only after the loop, because the loop reads every id from the array.
        menuArray.recycle();
        return configuredMenuItems;
    }
}
