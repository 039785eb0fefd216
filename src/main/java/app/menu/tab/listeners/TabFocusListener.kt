package app.menu.tab.listeners

import android.view.View
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

class TabFocusListener(
    private val tabState: LinearTabLayout.TabAnimator,
    private val tabHolder: LinearTabLayout.TabViewHolder,
    private val tab: Tab) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, gotFocus: Boolean)
    {
        // One shared animation moves between tabs: gaining focus takes it over from whichever view
        // held it, and a null animatedTab skips this block.
        if (tabState.animationEnabled) {
            tabState.animatedTab?.apply {
                if (gotFocus) {
                    // Clear any animation and set the animation in the current container
                    // This will display the animation for the focused tab
                    view?.clearAnimation()
                    view = tabHolder.view
                    view?.startAnimation(animation)
                } else {
                    // Reset the saved view if it belongs to this tab
                    if (view == tabHolder.view)
                        view = null
                    tabHolder.view.clearAnimation()
                }
            }
        }

        if (gotFocus) {
            tabState.tabListener?.onTabBlur(tab)
        }
    }

}
