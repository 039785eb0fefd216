/*
 * Drives the EPG to each animated time of a snap animation, and on its last value settles the
 * scroll, optionally vibrates and clears the animator.
 */
package d.a.a.a.b.epg

import android.animation.ValueAnimator

class SnapAnimationListener(val state: EpgScrollController.AnimationState, val targetValue: Long) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val guide = state.owner.scroller as EpgScrollTarget
        val offset = (animation.animatedValue as Int).toLong()
        (guide.host.fragment as EpgFragment).jumpToTime(offset)

        // Settling waits for the exact target value, reached at the animator's end.
        if (offset == targetValue) {
            state.owner.autoScrolling = false
            guide.onScrollSettled()
            if (state.owner.vibrateEnabled) {
                state.owner.vibrator?.vibrate(15L)
            }
            state.cancelAnimation()
        }
    }
}
