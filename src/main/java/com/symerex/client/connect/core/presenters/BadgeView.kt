/*
 * Shows a row or column of up to eight status badges, each tied to a fixed child slot.
 * initChildren fills the slots with Space placeholders. On its first inflateView call, a BadgeItem
 * swaps its placeholder for the inflated layout and then reuses that view. accessibilityInfo reads
 * the visible children back as one description string.
 */
package com.symerex.client.connect.core.presenters

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import rx.Subscription

import app.base.DimenIds
import app.base.LayoutIds

class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    var badgeUpdateSubscription: Subscription? = null
    val liveItem = BadgeItem(0, LayoutIds.badge_item_live)
    val upcomingItem = BadgeItem(1, LayoutIds.badge_item_upcoming)
    val newItem = BadgeItem(2, LayoutIds.badge_item_new)
    val recordingItem = BadgeItem(3, LayoutIds.badge_item_recording)
    val scheduleItem = BadgeItem(4, LayoutIds.badge_item_schedule)
    val newEpisodeItem = BadgeItem(5, LayoutIds.badge_item_new_episode)
    val justAddedItem = BadgeItem(6, LayoutIds.badge_item_just_added)
    val debugItem = BadgeItem(7, LayoutIds.badge_item_debug)

    init {
        // Reads android:orientation from the XML attributes; -1 marks it as absent, and then the
        // layout falls back to horizontal.
        val orientationAttr = attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", -1)
        orientation = if (orientationAttr != null && orientationAttr != -1) orientationAttr else LinearLayout.HORIZONTAL
        // Width wraps content; height wraps content only when vertical, and otherwise is fixed to
        // the badge_drawee_layout_height dimension.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            if (orientation == LinearLayout.VERTICAL) ViewGroup.LayoutParams.WRAP_CONTENT else resources.getDimensionPixelSize(
                DimenIds.badge_drawee_layout_height)
        )
    }

    fun initChildren() {
        // Only runs on an empty layout, so calling it again adds no second set of slots. It must
        // run before any inflateView, which removes the child at its index.
        if (childCount == 0) {
            for (i in 0 until 8) {
                addView(Space(context))
            }
        }
    }

    inner class BadgeItem(val index: Int, val layoutId: Int) {
        var view: View? = null

        fun inflateView(): View {
            // A badge is inflated once; later calls return the cached view without touching the
            // layout.
            if (view != null) return view!!

            // remove the dummy view in order for the given index to inflate the actual badge
            // for the given index.
            this@BadgeView.removeViewAt(index)
            val newView = LayoutInflater.from(this@BadgeView.context).inflate(layoutId, this@BadgeView, false)
            view = newView
            this@BadgeView.addView(newView, index)
            return newView
        }

        fun hide() {
            view?.apply {
                visibility = View.GONE
                (this as? ImageView)?.clearAnimation()
            }
        }
    }

    val accessibilityInfo: String
        get() {
            var result = ""
            // The range includes childCount itself; getChildAt returns null there, and the null
            // check skips it. Each visible child adds its description plus a space, e.g. "Live New
            // ".
            for (i in 0..childCount) {
                val child = getChildAt(i)
                if (child != null && child.visibility == View.VISIBLE) {
                    result = StringBuilder().append(result).append(child.contentDescription).append(' ').toString()
                }
            }
            return result
        }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }


    fun setDebugText(text: String) {
        initChildren()
        // The debug layout's root view must be a TextView, or the cast throws ClassCastException.
        debugItem.inflateView().apply {
            (this as TextView).text = text
            visibility = View.VISIBLE
        }
    }
}
