/*
 * When the animation ends, shows the buttons overlay, moves focus to the filter button and takes
 * the filters overlay out of layout; start and repeat are ignored.
 */
package app.epg.loader

import android.view.View
import android.view.animation.Animation
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

class OverlayAnimationListener(private val layout: TransitionOverlayLayout) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        layout.buttonsOverlay.visibility = View.VISIBLE
        layout.buttonFilter.requestFocus()
        layout.filtersOverlay.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
