/*
 * Toggles the clicked channel in the model's selected set and rebinds that row so its icon and
 * description follow. It then runs the optional selection listener so dependent controls can
 * update.
 */
package app.recording.series

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.symerex.client.rest.data.ChannelData

class ChannelToggleListener(
    private val adapter: ChannelListAdapter,
    private val channelData: ChannelData,
    private val holder: ChannelListAdapter.ChannelViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.model.let {
            if (channelData.id in it.selectedIds) {
                it.selectedIds -= channelData.id
            } else {
                it.selectedIds += channelData.id
            }
        }
        // Uses the holder's current position rather than a captured index, so the right row is
        // rebound even after the list changes.
        adapter.notifyItemChanged(holder.adapterPosition)
        adapter.selectionListener?.run()

        // Move focus to the clicked view and announce it to accessibility services.
        with(view) {
            requestFocus()
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

}
