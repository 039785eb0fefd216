/*
 * Sets one arrow's alpha around its animation: full opacity and the shared animating flag on
 * start, 0.1 on end, then the optional end action.
 */
package d.a.a.a.c.playback

import android.view.animation.Animation
import android.widget.ImageView

class FadeAnimationListener(private val arrows: ArrowsAnimator, private val view: ImageView,
                            private val endAction: Runnable?) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        view.alpha = 1.0f
        arrows.animating = true
    }

    override fun onAnimationEnd(animation: Animation) {
        view.alpha = 0.1f
        if (endAction != null) {
            endAction.run()
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
