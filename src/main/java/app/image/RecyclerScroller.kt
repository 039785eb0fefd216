package app.image

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Class which is responsible for scrolling [RecyclerView] lists to their visible items.
 */
class RecyclerScroller {
    /**
     * Scrolls item list to specified position.
     *
     * @param itemPosition Position to scroll to.
     * @param listView     List view which must be scrolled.
     */
    fun scrollToPosition(itemPosition: Int, listView: RecyclerView) {
        val layoutManager = listView.layoutManager
        // Offset 0 puts the item at the start edge. The generic fallback only makes the item
        // visible.
        when (layoutManager) {
            is LinearLayoutManager -> layoutManager.scrollToPositionWithOffset(itemPosition, 0)
            is StaggeredGridLayoutManager -> layoutManager.scrollToPositionWithOffset(itemPosition, 0)
            else -> listView.layoutManager?.scrollToPosition(itemPosition)
        }
    }

    /**
     * Scrolls to the last visible item of list.
     *
     * @param listView List view to perform scrolling.
     */
    fun scrollToBottom(listView: RecyclerView) {
        val layoutManager = listView.layoutManager
        val lastChildIndex = listView.childCount - 1
        val child: View? = layoutManager?.getChildAt(lastChildIndex)
        val lastVisibleIndex = if (child == null) {
            // We may have not a list
            -1
        } else {
            // This can be NO_POSITION (-1), for example while a child is being removed. The check
            // below skips it.
            listView.getChildAdapterPosition(child)
        }

        if (lastVisibleIndex >= 0) {
            val adapterCount = listView.adapter?.itemCount ?: 0
            // Skips positions past the adapter's current item count, such as after items were
            // removed.
            if (lastVisibleIndex < adapterCount) {
                scrollToPosition(lastVisibleIndex, listView)
            }
        }
    }

    /**
     * Scrolls to the first visible item of list.
     *
     * @param listView List view to perform scrolling.
     */
    fun scrollToTop(listView: RecyclerView) {
        val layoutManager = listView.layoutManager
        val child: View? = layoutManager?.getChildAt(0)
        val lastVisibleIndex = if (child == null) {
            // We may have not a list
            -1
        } else {
            listView.getChildAdapterPosition(child)
        }
        if (lastVisibleIndex >= 0) {
            // Aligns the first laid-out child with the top edge.
            scrollToPosition(lastVisibleIndex, listView)
        }
    }
}
