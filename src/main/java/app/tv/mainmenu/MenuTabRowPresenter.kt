/*
 * Builds the TV main-menu tab row. Each bind clears the LinearTabLayout, builds a Tab list from
 * feature flags, login status and recording quota, and then inflates one view per tab. It wires
 * focus and click listeners from the layout's animator, plus a MenuTabListener that reports focus
 * back to this presenter. selectedTabId, written on blur, sets the initial focus of newly created
 * rows, unless the user is logged out, in which case focus goes to sign-in.
 */
package app.tv.mainmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.content.dictionary.Dictionary
import app.profile.avatar.ProfileImageModel
import app.animation.DrawableIds
import app.animation.LayoutIds
import app.animation.StringIds
import app.animation.ViewIds
import app.menu.tab.listeners.Tab
import app.menu.tab.listeners.TabClickListener
import app.menu.tab.listeners.TabFocusListener
import app.track.model.StringUtils
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout
import androidx.leanback.widget.RowPresenter

class MenuTabRowPresenter(val uiFragmentInterface: UiFragmentInterface, val loginController: LoginController) : RowPresenter() {
    /**
     * -1 until MenuTabListener.onTabBlur stores the id of the tab that last lost focus.
     */
    var selectedTabId = -1

    init {
        // No header row and no dim-on-select effect for this tab row.
        setHeaderPresenter(null)
        setSelectEffectEnabled(false)
    }

    override fun createRowViewHolder(viewGroup: ViewGroup): RowPresenter.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.tv_nav_tab_layout, viewGroup, false)
        val tabRowViewHolder = TabRowViewHolder(view)
        // Restores focus to the last blurred tab when the row is recreated; it is -1 before any
        // blur.
        tabRowViewHolder.tabLayout.desiredFocusViewId = selectedTabId
        return tabRowViewHolder
    }

    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(vh, item)
        val rowViewHolder = vh as TabRowViewHolder
        val tabLayout = rowViewHolder.tabLayout
        // Cleared first, so rebinding a recycled holder does not stack duplicate tab views; a new
        // listener is attached on each bind.
        tabLayout.removeAllViews()
        tabLayout.setTabListener(MenuTabListener(this))

        val tabs = ArrayList<Tab>()
        tabs.add(Tab(ViewIds.tv_home_menu_tab, Dictionary.getInstance().getString(StringIds.epg_home)))
        tabs.add(Tab(ViewIds.tv_live_menu_tab, Dictionary.getInstance().getString(StringIds.guide_screen_text)))
        tabs.add(Tab(ViewIds.tv_shows_menu_tab, Dictionary.getInstance().getString(StringIds.shows)))
        tabs.add(Tab(ViewIds.tv_movie_menu_tab, Dictionary.getInstance().getString(StringIds.movies)))

        if (FeatureFlags.displayAppsMenuTab) {
            tabs.add(Tab(ViewIds.tv_app_menu_tab, Dictionary.getInstance().getString(StringIds.apps_tab), null, null))
        }

        // Logged-in users get a settings, DVR or profile tab, depending on quota and flags;
        // logged-out users get a sign-in tab.
        if (loginController.loginStatus == LoginStatus.LoggedIn) {
            // ZERO quota yields an icon-only settings tab with no text and no description.
            if (RecordingManager.quotaType == QuotaType.ZERO) {
                // No recording quota.
                tabs.add(Tab(ViewIds.tv_settings_menu_tab, "", DrawableIds.menu_icon_settings, null))
            } else {
                // Chosen with the same flag MenuTabListener uses to open profile when recordings
                // are enabled and settings when they are not.
                val accessStringId = if (FeatureFlags.enableRecordings) StringIds.accessibility_profile_icon_with_recording else StringIds.accessibility_profile_icon_settings

                // When the DVR text flag is enabled, show DVR text instead of the profile icon.
                val tab = if (FeatureFlags.enableNavMenuDVRText) {
                    Tab(ViewIds.tv_dvr_menu_tab, Dictionary.getInstance().getString(StringIds.dvr_tab_title), null, Dictionary.getInstance().getString(accessStringId))
                } else {
                    Tab(ViewIds.tv_profile_menu_tab, "", DrawableIds.default_avatar, Dictionary.getInstance().getString(accessStringId))
                }
                tabs.add(tab)
            }
        } else {
            tabs.add(Tab(ViewIds.tv_signin_menu_tab, Dictionary.getInstance().getString(StringIds.tv_signin_tab_title)))
        }

        // Search is always the last tab, shown as an icon only.
        tabs.add(Tab(ViewIds.tv_search_menu_tab, "", DrawableIds.menu_search_icon, Dictionary.getInstance().getString(StringIds.accessibility_search_icon)))

        for (tab in tabs) {
            val tabAnimator = tabLayout.tabAnimator
            // If the layout has no tab animator, no tab views are created, and the row stays
            // empty.
            if (tabAnimator != null) {
                val view = LayoutInflater.from(tabLayout.context).inflate(LayoutIds.tab_view, tabLayout, false)
                val tabViewHolder = LinearTabLayout.TabViewHolder(view)

                tabLayout.addView(tabViewHolder.view)
                // The view id is set to the tab id, so findViewById below and desiredFocusViewId
                // can find tabs by their ids.
                tabViewHolder.view.id = tab.id

                // Empty text hides the title and a null iconId hides the icon, e.g. the search tab
                // shows only its icon.
                if (StringUtils.isNotEmpty(tab.text)) {
                    tabViewHolder.title.text = tab.text
                    tabViewHolder.title.visibility = View.VISIBLE
                } else {
                    tabViewHolder.title.visibility = View.GONE
                }

                if (tab.iconId != null) {
                    tabViewHolder.icon.setImageResource(tab.iconId)
                    tabViewHolder.icon.visibility = View.VISIBLE
                } else {
                    tabViewHolder.icon.visibility = View.GONE
                }

                // The description is set on the icon view only and is left unchanged when empty.
                if (StringUtils.isNotEmpty(tab.description)) {
                    tabViewHolder.icon.contentDescription = tab.description
                }

                tabViewHolder.view.onFocusChangeListener = TabFocusListener(tabAnimator, tabViewHolder, tab)
                tabViewHolder.view.setOnClickListener(TabClickListener(tabAnimator, tab))
            }
        }

        // If the tab row contains a profile tab, stylize it after tab row is initialized.
        val profileTab = rowViewHolder.tabLayout.findViewById<View>(ViewIds.tv_profile_menu_tab)
        // Null when logged out, when quota is ZERO, or when the DVR text tab replaces the profile
        // tab.
        if (profileTab != null) {
            val profileTabViewHolder = LinearTabLayout.TabViewHolder(profileTab)

            // Use profile icon instead, when available.
            profileTabViewHolder.icon.hierarchy.setPlaceholderImage(DrawableIds.default_avatar)
            ProfileImageModel.showCircularAvatar(ProfileManager.getInstance().activeProfile, profileTabViewHolder.icon)
        }

        // When logged out, this overrides the selectedTabId applied at row creation, so focus
        // starts on sign-in.
        if (loginController.loginStatus != LoginStatus.LoggedIn) {
            tabLayout.desiredFocusViewId = ViewIds.tv_signin_menu_tab
        }
    }

    /**
     * Holds the LinearTabLayout with id tv_main_tabs inside the inflated row layout.
     */
    class TabRowViewHolder(view: View) : RowPresenter.ViewHolder(view) {
        val tabLayout: LinearTabLayout

        init {
            this.tabLayout = view.findViewById(ViewIds.tv_main_tabs)
        }
    }
}
