/*
 * Forwards scroll amounts from a fling to a ScrollListener and keeps that listener told of the
 * scroll state. FlingController drives an OverScroller eased by a quintic ease-out curve. Its
 * flingStep runnable reposts itself on each animation frame while the listener accepts the scroll
 * and the scroller still runs. Leaving the settling state through setScrollState drops any queued
 * step and aborts the scroller, so a fling stops only by going through that method.
 */
package app.image

import android.content.Context
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Interpolator
import android.widget.OverScroller
import androidx.core.view.ViewCompat
import app.analytics.RemoteLogHub

class ScrollHelper(private val context: Context, private val hostView: View) {
    private var velocityTracker: VelocityTracker? = null
    private var touchSlop = 0
    private var minFlingVelocity = 0
    private var maxFlingVelocity = 0
    private var activePointerId = INVALID_POINTER
    private var initialMotionX = 0
    private var initialMotionY = 0
    private var lastMotionX = 0
    private var lastMotionY = 0
    private val flingController = FlingController(this)
    private var scrollState = SCROLL_STATE_IDLE
    var listener: ScrollListener? = null

    init {
        // Touch slop and fling velocity limits come from ViewConfiguration in pixels scaled for
        // this device.
        val vc = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
        minFlingVelocity = vc.scaledMinimumFlingVelocity
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
    }

    /**
     * With no listener this returns false, which makes the next fling step end the fling and set
     * the idle state.
     */
    private fun scrollBy(deltaY: Int): Boolean {
        logDebug("scroll by $deltaY")
        return listener?.scrollBy(deltaY) ?: false
    }

    private fun setScrollState(state: Int) {
        if (state != scrollState) {
            scrollState = state
            listener?.setScrollState(state)
            // Any state other than settling removes the queued flingStep and aborts the scroller,
            // so no stale frame scrolls the view after the state changes.
            if (state != SCROLL_STATE_SETTLING) {
                hostView.removeCallbacks(flingController.flingStep)
                flingController.scroller.abortAnimation()
            }
        }
    }

    private fun logDebug(msg: String) {
        RemoteLogHub.getInstance().d("VScroll", msg)
    }

    interface ScrollListener {
        fun setScrollState(state: Int)
        fun scrollBy(yAmount: Int): Boolean
    }

    internal class FlingController(private val owner: ScrollHelper) {
        private val interpolator: Interpolator?

        val scroller: OverScroller
        private var lastFlingX = 0

        init {
            interpolator = FlingInterpolator
            scroller = OverScroller(owner.context, interpolator)
        }

        val flingStep: Runnable = object : Runnable {
            override fun run() {
                if (scroller.computeScrollOffset()) {
                    val x = scroller.currX
                    // The per-frame delta is taken from the previous position: currX 120 after
                    // lastFlingX 100 gives dx 20.
                    val dx = x - lastFlingX
                    lastFlingX = x

                    owner.logDebug("Fling internal scroll...")

                    // Removing the callback before posting keeps at most one copy of this runnable
                    // queued on the host view.
                    if (owner.scrollBy(dx) && !scroller.isFinished) {
                        owner.hostView.removeCallbacks(this)
                        ViewCompat.postOnAnimation(owner.hostView, this)
                    } else {
                        owner.setScrollState(SCROLL_STATE_IDLE)
                    }
                } else {
                    owner.setScrollState(SCROLL_STATE_IDLE)
                }
            }
        }

        private object FlingInterpolator : Interpolator {
            override fun getInterpolation(v: Float): Float {
                var v = v
                v -= 1.0f
                // This is (v - 1)^5 + 1: 0 maps to 0, 0.5 maps to 0.96875 and 1 maps to 1, so
                // motion is fast early and slows toward the end.
                return v * v * v * v * v + 1
            }
        }
    }

    companion object {
        private const val INVALID_POINTER = -1
        private const val SCROLL_STATE_IDLE = 0
        private const val SCROLL_STATE_SETTLING = 2
    }
}
