/*
 * A Runnable that ArrowsAnimator posts with a delay; it loads an animation and starts it on one
 * arrow, with FadeAnimationListener handling alpha and the end action.
 */
package d.a.a.a.c.playback

import android.view.animation.AnimationUtils
import android.widget.ImageView

internal class ArrowAnimationStarter(private val arrows: ArrowsAnimator, private val view: ImageView,
                                     private val animResId: Int,
                                     private val endAction: Runnable?) : Runnable {

    override fun run() {
        val anim = AnimationUtils.loadAnimation(arrows.view.context, animResId)
        anim.setAnimationListener(FadeAnimationListener(arrows, view, endAction))
        view.startAnimation(anim)
    }
}
