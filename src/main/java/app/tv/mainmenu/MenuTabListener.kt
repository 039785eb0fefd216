/*
 * Turns focus on a main-menu tab into navigation. Each known tab id maps to a category string.
 * Search and sign-in run a side action: returning home, or hiding the UI and starting login. Other
 * categories build a fragment that is pushed through the UiFlowNavigator. Blur stores the tab id
 * on the presenter so a recreated tab row can restore focus there.
 */
package app.tv.mainmenu

import app.animation.UiFlowNavigator
import app.animation.ViewIds
import app.menu.tab.listeners.Tab
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.tv.menu.StartLoginHandler
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

class MenuTabListener(val presenter: MenuTabRowPresenter) : LinearTabLayout.TabListener {

    override fun onTabFocus(tab: Tab) {
        var category: String?
        val tabId = tab.id

        val tabId2 = ViewIds.tv_home_menu_tab
        if (tabId == tabId2) {
            category = "home"
        } else if (tabId == ViewIds.tv_shows_menu_tab) {
            category = "tv_all"
        } else if (tabId == ViewIds.tv_movie_menu_tab) {
            category = "movies_all"
        } else if (tabId == ViewIds.tv_live_menu_tab) {
            category = "live"
        } else if (tabId == ViewIds.tv_search_menu_tab) {
            category = "search"
        } else if (tabId == ViewIds.tv_settings_menu_tab) {
            category = "settings"
        } else if (tabId == ViewIds.tv_profile_menu_tab) {
            category = "profile"
        } else if (tabId == ViewIds.tv_signin_menu_tab) {
            category = "signin"
        } else if (tabId == ViewIds.tv_dvr_menu_tab) {
            // Only shown when the DVR text flag is enabled.
            category = "profile"
        } else {
            // Any tab id not matched above throws, so every tab the presenter can add needs a
            // branch here.
            throw IllegalArgumentException("Unknown Menu Tab id.")
        }

        if ("search".equals(category, ignoreCase = true)) {
            (presenter.uiFragmentInterface as UiFlowNavigator).showHome(null)
            category = null

        } else if ("profile".equals(category, ignoreCase = true)) {
            // Both the profile and DVR tabs arrive as "profile"; with recordings disabled they
            // open settings, e.g. enableRecordings false turns "profile" into "settings".
            if (FeatureFlags.enableRecordings) {
                category = "profile"
            } else {
                category = "settings"
            }
        } else if ("signin".equals(category, ignoreCase = true)) {
            (presenter.uiFragmentInterface as UiFlowNavigator).hideUI()
            presenter.loginController.tryToLogin(StartLoginHandler(presenter))
            category = null
        }

        // Null means a side action above already handled the tab, so no fragment is pushed.
        if (category != null) {
            val f = BaseFragment.createFragmentForCategory(category)
            (presenter.uiFragmentInterface as UiFlowNavigator).pushUIFragment(f, true)
        }
    }

    override fun onTabBlur(tab: Tab) {
        // Read by createRowViewHolder as the focus target of the next tab row it creates.
        presenter.selectedTabId = tab.id
    }
}
