/*
 * Shows each channel of a ChannelSelectionModel as a row, with an icon when the channel is
 * selected, and attaches a ChannelToggleListener that flips the selection and rebinds the row. On
 * non-TV devices (readOnly) the whole row takes the click and shows the selected state. On TV the
 * focusable text takes the click. Selection is read from the model's selectedIds at every bind, so
 * the row always follows the model.
 */
package app.recording.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.content.dictionary.Dictionary
import app.recordings.manage.Action
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.rest.data.ChannelData

class ChannelListAdapter(
    val model: ChannelSelectionModel,
    private val dictionary: Dictionary,
    val selectionListener: Action?
) : RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>() {

    /**
     * In this mode rows still accept clicks; it only moves the click target from the text to the
     * whole row.
     */
    private val readOnly = !AppManager.getIsTv()

    private val channels = model.channels

    class ChannelViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val optionRow: View = itemView.findViewById(R.id.channel_option_row);
        val detailsText: AnimatedTextView = itemView.findViewById(R.id.series_rec_channelDetails);
        val selectedIcon: ImageView = itemView.findViewById(R.id.series_rec_channelSelected);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val layoutView = LayoutInflater.from(parent.context).inflate(R.layout.channel_list_row, parent, false)
        return ChannelViewHolder(layoutView).apply {
            // Only TV rows make the text focusable, so on TV focus can reach the view that carries
            // the click listener.
            if (!readOnly) {
                detailsText.setFocusable(true)
            }
        }
    }

    override fun onBindViewHolder(vh: ChannelViewHolder, position: Int) {
        val channel = channels[position]
        var display = channel.name
        if (FeatureFlags.showChannelNumbers) {
            display = dictionary.getString(R.string.series_recording_channel_name_format, channel.name, channel.channel_number.toString())
        }
        vh.detailsText.text = display
        val isSelected = model.selectedIds.contains(channel.id)
        vh.selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
        // This is cleared before the readOnly branch so that a recycled holder does not keep a
        // stale selected state on the text.
        vh.detailsText.isSelected = false
        if (readOnly) {
            vh.detailsText.isClickable = false
            vh.detailsText.isSelected = false
            vh.detailsText.setSelectable(false)
            vh.optionRow.isClickable = true
            vh.optionRow.isSelected = isSelected
        }
        vh.detailsText.setFixedColors(
            if (AppManager.getIsTv()) R.color.highlight else R.color.gray,
            R.color.highlight,
            R.color.gray
        )
        (if (readOnly) vh.optionRow else vh.detailsText).setOnClickListener(
            ChannelToggleListener(this, channel, vh)
        )
        val selectedString = dictionary.get(
            if (isSelected) R.string.accessibility_selected_text else R.string.accessibility_unselected_text
        )
        // This pairs the shown name with the selected or unselected phrase, so accessibility
        // services announce the same state that the icon shows.
        vh.detailsText.contentDescription = "$display $selectedString"
    }

    override fun getItemCount(): Int = channels.size

}
