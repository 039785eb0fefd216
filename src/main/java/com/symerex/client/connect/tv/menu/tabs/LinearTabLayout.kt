/*
 * Tab row layout that remembers which child last took focus and steers focus back to it whenever
 * focus enters from outside, instead of letting the framework choose. requestChildFocus records
 * the child id, addFocusables and onRequestFocusInDescendants read it, and removeAllViews clears
 * it. The enableAnimation style attribute decides whether the TabAnimator built at construction
 * holds a scale-up animation, and that animator also carries the tab listener.
 */
package com.symerex.client.connect.tv.menu.tabs

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import app.tv.R
import app.menu.tab.listeners.Tab
import com.facebook.drawee.view.SimpleDraweeView

class LinearTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /*
        Cached desired focus view. This value updated every time child requested focus.
     */
    var desiredFocusViewId = View.NO_ID

    var enableAnimation = false
    var tabAnimator: TabAnimator? = null

    init {
        val a = context.obtainStyledAttributes(defStyleAttr, R.styleable.LinearTabLayout)

        enableAnimation = a.getBoolean(R.styleable.LinearTabLayout_enableAnimation, false)
        // TabAnimator is always created here, so tabAnimator is non-null after construction and
        // setTabListener's safe call always reaches it.
        tabAnimator = TabAnimator(context, enableAnimation)

        // Returns the TypedArray to the shared pool, so it must not be read after this line.
        a.recycle()
    }

    fun setTabListener(tabListener: TabListener) {
        tabAnimator?.tabListener = tabListener
    }

    override fun addFocusables(views: ArrayList<View>?, direction: Int, focusableMode: Int) {
        // This applies only when focus is entering from outside and an id was recorded; the
        // remembered tab is then offered as the only focusable, so directional navigation lands on
        // the last focused tab.
        if (!hasFocus() && desiredFocusViewId != View.NO_ID) {
            findViewById<View>(desiredFocusViewId)?.also { desiredFocusedView ->
                views?.add(desiredFocusedView)
                // Skips super so no other child is offered; if the id no longer matches a child,
                // execution falls through to the normal search.
                return
            }
        }

        super.addFocusables(views, direction, focusableMode)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val desiredFocusView: View? = findViewById(desiredFocusViewId)

        // With no recorded id, findViewById(NO_ID) returns null, so succeeded is false and the
        // default search below runs.
        val succeeded = desiredFocusView?.requestFocus() ?: false
        if (succeeded) {
            // Announces the focus change to accessibility services, because focus was moved here
            // programmatically.
            desiredFocusView?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }

        return succeeded || super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun removeAllViews() {
        // On an already empty layout the remembered id is left untouched.
        if (childCount > 0) {
            desiredFocusViewId = View.NO_ID
            super.removeAllViews()
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        if (child != null) {
            // child is the direct child that contains the focused view, so the stored id is the
            // tab's id even when focus sits deeper inside it.
            desiredFocusViewId = child.id
        }
        super.requestChildFocus(child, focused)
    }

    class AnimatedTab(val animation: Animation?) {
        var view: View? = null
    }

    class TabAnimator(context: Context, val animationEnabled: Boolean) {
        var tabListener: TabListener? = null

        var animation: Animation? = null
        var animatedTab: AnimatedTab? = null

        init {
            // When animation is disabled, animation and animatedTab both stay null.
            if (animationEnabled) {
                animation = AnimationUtils.loadAnimation(context.applicationContext, R.anim.scale_up_animation)
                animatedTab = AnimatedTab(animation)

                animation?.apply {
                    // Keeps the tab at its scaled-up size after the animation ends instead of
                    // snapping back.
                    fillAfter = true
                    isFillEnabled = true
                }
            }
        }
    }

    interface TabListener {
        fun onTabFocus(tab: Tab)
        fun onTabBlur(tab: Tab)
    }

    /**
     * Holds a tab's view together with its title and icon views.
     */
    data class TabViewHolder(
        val view: View
    ) {
        /**
         * Both views are looked up once, when the holder is constructed.
         */
        val title: TextView = view.findViewById(R.id.new_tab_title)
        val icon: SimpleDraweeView = view.findViewById(R.id.tab_icon)
    }
}
