/*
 * Holds the settings for one tabbed pager screen and resolves its ViewPager and TabLayout from the
 * given view once, at construction.
 */
package app.dalnovik

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.ui.CustomSwipeViewPager
import androidx.fragment.app.FragmentManager

class SeriesTabsHolder(view: View, tabViewId: Int, viewPagerId: Int, position: Int, fragmentManager: FragmentManager, flags: Int, enabled: Boolean, tabs: TabRegistry<Fragment>) {
    val view: View
    val position: Int
    val fragmentManager: FragmentManager
    val flags: Int
    val enabled: Boolean
    val tabs: TabRegistry<Fragment>
    val viewPager: CustomSwipeViewPager?
    val tabLayout: TabLayout?

    init {
        this.view = view
        this.position = position
        this.fragmentManager = fragmentManager
        this.flags = flags
        this.enabled = enabled
        this.tabs = tabs
        // Both lookups search the same view, and either result is null when its id is not found
        // there, so callers must check before use.
        this.viewPager = view.findViewById<CustomSwipeViewPager>(viewPagerId)
        this.tabLayout = this.view.findViewById<TabLayout>(tabViewId)
    }
}
