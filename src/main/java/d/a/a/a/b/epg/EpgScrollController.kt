package d.a.a.a.b.epg

import android.animation.ValueAnimator
import android.content.Context
import android.os.Vibrator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.ScrollHelper
import app.subscribe.TimeUtil
import com.symerex.client.connect.core.epg.EpgContentView
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min

/**
 * Scroll controller on top of [ScrollHelper].
 */
class EpgScrollController(
        private val epgConfig: EpgTimeUtils,
        val scroller: ScrollTarget,
        context: Context,
        epgContentView: EpgContentView,
        private val horizontalScrollGestureDetector: ScrollHelper) {

    val vibrator: Vibrator?
    private val snapEnabled: Boolean
    private val timeshiftEnabled: Boolean
    val vibrateEnabled: Boolean

    /**
     * Holds a back reference so it can read config, flags and the scroll target of this
     * controller.
     */
    private val animationState = AnimationState(this)

    /**
     * True from the start of a snap-listener scroll until it settles, either at once on stop or
     * when the snap animation reaches its target.
     */
    var autoScrolling = false

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        private var lastScrollState: Int = 0
        private var lastCenterPosition: Int = 0

        init {
            lastScrollState = RecyclerView.SCROLL_STATE_IDLE
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Settling fires only on a transition into idle; repeated idle reports are ignored.
            if (newState != lastScrollState) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> (scroller as EpgScrollTarget).onScrollSettled()
                }
            }

            lastScrollState = newState
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!vibrateEnabled || vibrator == null) return

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager

            // The last completely visible position serves as the tick marker, and each change
            // triggers one short vibration. This includes a change to or from no position.
            val centerPosition = layoutManager.findLastCompletelyVisibleItemPosition()
            if (centerPosition != lastCenterPosition) {
                lastCenterPosition = centerPosition
                vibrator.vibrate(15)
            }
        }
    }

    private inner class SnapListener : ScrollHelper.ScrollListener {

        private var currentOffset: Int = 0

        private val maxTime: Long
        private val maxOffset: Int

        init {
            // The largest offset is the one for windowEnd - windowSpan, so the last window still
            // fills the view. maxTime is the same point as an absolute time.
            maxOffset = epgConfig.pixelsFor(epgConfig.windowEnd - epgConfig.windowSpan).toInt()
            maxTime = epgConfig.windowEnd - epgConfig.windowSpan + epgConfig.baseTime
        }

        override fun setScrollState(state: Int) {
            when (state) {
                1 -> {
                    // Scrolling started: stop any running snap animation
                    currentOffset = epgConfig.pixelsFor((epgConfig.current - epgConfig.baseTime).toInt()).toInt()
                    animationState.cancelAnimation()
                    autoScrolling = true
                }

                0 -> {
                    // Scrolling stopped: settle now unless a snap animation was started
                    if (animationState.tryStartAnimation()) {
                        autoScrolling = false
                        (scroller as EpgScrollTarget).onScrollSettled()
                    }
                }
            }

        }

        /**
         * Moves the view forward or backward by the delta offset, limited by min/max offset.
         *
         * @param delta number of pixels to scroll forward or backward
         * @return true if scroll was accepted, and applied; false if scroll was rejected
         */
        override fun scrollBy(delta: Int): Boolean {
            // Limit to maximum
            if (delta > 0 && currentOffset == maxOffset) return false

            // Limit to minimum
            if ((delta < 0 && currentOffset <= 0)) return false

            currentOffset += delta
            // Clamps to [0, maxOffset]. With maxOffset 1000, offset 990 and delta 30, the offset
            // becomes 1000 and the scroll is still accepted.
            currentOffset = min(max(currentOffset, 0), maxOffset)

            jumpToOffset(currentOffset)

            return true
        }

        /**
         * Fast scroll to a specified offset.
         *
         * @param offset in pixels, based off current config and offset 0 corresponding to the base time
         */
        fun jumpToOffset(offset: Int) {

            // Convert the offset to an actual time
            val convertedTime = epgConfig.baseTime + Math.round((offset * epgConfig.windowSpan).toFloat() / epgConfig.pixelsPerWindow)

            // Snap to the maximum time if we overrun the data end
            val clippedTimeInSecs = min(convertedTime, maxTime)

            ((scroller as EpgScrollTarget).host.fragment as EpgFragment).jumpToTime(clippedTimeInSecs)
        }


    }

    init {
        // May be null; the scroll listener checks before vibrating.
        this.vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        this.snapEnabled = epgConfig.snapEnabled
        this.timeshiftEnabled = epgConfig.timeshiftEnabled
        this.vibrateEnabled = epgConfig.vibrateEnabled

        // Without snapping, the detector's listener is left untouched and no snap animation ever
        // runs.
        if (snapEnabled) {
            horizontalScrollGestureDetector.listener = SnapListener()
        }
        epgContentView.addOnScrollListener(ScrollListener())
    }

    interface ScrollTarget

    class AnimationState(val owner: EpgScrollController) {
        var animator: ValueAnimator? = null

        /**
         * Cancels the current animation state enqueued for snapping.
         */
        fun cancelAnimation() {
            if (animator != null) {
                animator!!.cancel()
            }
            // Cleared after cancelling so that the next call starts from a clean state.
            animator = null
        }

        /**
         * Attempts to snap the current time to the nearest 30-minute mark. Snapping only happens
         * if timeshift is enabled. If snapping happens, this function retains internally an
         * animator that handles animating from the current time to the snapped time.
         *
         * @return false if a snap animation was started; true otherwise
         */
        fun tryStartAnimation(): Boolean {
            // Without timeshift nothing snaps, and the caller settles at once.
            if (!owner.timeshiftEnabled) return true

            cancelAnimation()

            val startTime = owner.epgConfig.current

            // Round to the nearest 30-minute mark
            val timeshiftTime = TimeUtil.calendarOf(startTime * 1000).run {

                val minutes = get(Calendar.MINUTE)
                val m30 = minutes % 30
                // Minutes 0–15 past a half hour round down and 16–29 round up. For example, 10:15
                // becomes 10:00 and 10:16 becomes 10:30.
                if (m30 > 30 * 0.5) {
                    add(Calendar.MINUTE, 30 - m30)
                } else {
                    set(Calendar.MINUTE, minutes - m30)
                }
                set(Calendar.SECOND, 0)

                timeInMillis / 1000
            }

            // The animation targets the value from snapTime, not the rounded time directly.
            val snapTime = owner.epgConfig.snapTime(timeshiftTime)

            // Only apply an animation if there is actually a snapping
            if (snapTime != startTime) {
                // Create an animator instance based off the specified config parameters
                val timeshiftAnimator = ValueAnimator.ofInt(startTime.toInt(), snapTime.toInt())
                timeshiftAnimator.startDelay = owner.epgConfig.animStartDelay
                timeshiftAnimator.duration = owner.epgConfig.animDuration
                timeshiftAnimator.addUpdateListener(SnapAnimationListener(this, snapTime))
                timeshiftAnimator.start()

                // Kept so that a new drag start can cancel it.
                animator = timeshiftAnimator

                return false // still animating
            }

            // No snapping needed
            return true
        }
    }
}
