package d.a.a.a.c.playback

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.quadro.tv.platform.R
import app.track.model.CollectionUtils

/**
 * A helper class for animating arrows in our controller hierarchy.
 *
 * @param view the parent view group
 * @param reversed flag indicating whether the arrows should animate left (true) or right (false)
 */
class ArrowsAnimator(val view: ViewGroup, private val reversed: Boolean) {
    /**
     * Order matters: the first, second and third arrows start at 0, 200 and 400 ms.
     */
    private val arrows: Triple<ImageView, ImageView, ImageView> = Triple<ImageView,
            ImageView,
            ImageView>(view.findViewById<ImageView>(R.id.first_arrow),
            view.findViewById<ImageView>(R.id.second_arrow),
            view.findViewById<ImageView>(R.id.third_arrow))
    /**
     * True from the first arrow's start until the third arrow's end action runs. While true,
     * animateArrows skips the container blink.
     */
    var animating = false

    /**
     * Clear all ongoing animations for the arrows and container.
     */
    fun clearArrowAnimations() {
        CollectionUtils.toList(arrows).forEach(View::clearAnimation)
        view.clearAnimation()
    }

    /**
     * Animates the arrows, or blinks the container when not visible and no arrow animation is running.
     */
    fun animateArrows(visible: Boolean) {
        if (visible) {
            if (reversed) {
                startArrowSequence(R.anim.fade_and_zoom_toward_left)
            } else {
                startArrowSequence(R.anim.fade_and_zoom_toward_right)
            }
        } else if (!animating) {
            view.startAnimation(AnimationUtils.loadAnimation(view.context, R.anim.blink))
        }
    }

    /**
     * The method animates arrow UI elements into a sequence of arrows moving horizontally.
     *
     * @param animResId resource id for arrow animation.
     */
    fun startArrowSequence(animResId: Int) {
        // All arrows are dimmed up front, so arrows still waiting for their delay stay faint.
        CollectionUtils.toList(arrows).forEach { arrow -> arrow.alpha = 0.1f }
        val rightArrow = arrows.first
        rightArrow.postDelayed(ArrowAnimationStarter(this, rightArrow, animResId, null), 0)
        val middleArrow = arrows.second
        middleArrow.postDelayed(ArrowAnimationStarter(this, middleArrow, animResId, null), 200)
        val leftArrow = arrows.third
        // The last arrow, started 400 ms after the first, restores all three to full opacity and
        // clears animating when its animation ends.
        leftArrow.postDelayed(ArrowAnimationStarter(this, leftArrow, animResId, Runnable {
            CollectionUtils.toList(arrows).forEach { arrow -> arrow.alpha = 1.0f }
            animating = false
        }
        ), 400)
    }
}
