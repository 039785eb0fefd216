/*
 * Supplies each row as an empty, non-focusable FrameLayout and turns off the default select
 * effect. The row shows nothing and does not react to focus or selection.
 */
package app.tv.presenters

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.widget.RowPresenter

class PlaceholderPresenter : RowPresenter() {
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view = FrameLayout(parent.context)
        view.isFocusable = false
        return RowPresenter.ViewHolder(view)
    }

    override fun isUsingDefaultSelectEffect(): Boolean {
        return false
    }
}
