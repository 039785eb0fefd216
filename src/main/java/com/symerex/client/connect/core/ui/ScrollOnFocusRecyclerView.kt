package com.symerex.client.connect.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * ScrollOnFocusRecyclerView scrolls to the next item below (or above) the focused item
 * whenever a child gains focus.
 */
class ScrollOnFocusRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        val index = getChildAdapterPosition(child)
        val numChildren = adapter?.itemCount ?: -1
        // Past position 1, aim one item beyond the focused one so the next item comes into view.
        // Position 1 targets 0. Position 0, or -1 for no position, gives a negative target.
        val scrollTo = if (index > 1) index + 1 else index - 1
        // Negative targets, a missing adapter (count -1) and the last item (index + 1 ==
        // itemCount) are all skipped.
        if (scrollTo >= 0 && numChildren > scrollTo) {
            smoothScrollToPosition(scrollTo)
        }
    }
}
