/*
 * Passes a click on a tab view to the animator's tab listener as onTabFocus for that tab; if no
 * listener is set, the click has no effect.
 */
package app.menu.tab.listeners

import android.view.View
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

class TabClickListener(
    private val tabState: LinearTabLayout.TabAnimator,
    private val tab: Tab) : View.OnClickListener {

    override fun onClick(v: View?) {
        tabState.tabListener?.onTabFocus(tab)
    }

}
