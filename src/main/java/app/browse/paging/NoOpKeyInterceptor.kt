package app.browse.paging

import androidx.leanback.widget.DiffCallback

/**
 * Diff callback for ArrayObjectAdapter.setItems: equal items count as the same item with the same
 * contents.
 */
class NoOpKeyInterceptor : DiffCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
