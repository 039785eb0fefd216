package app.recording.series

import com.symerex.client.rest.data.ChannelData

/**
 * The backing model for the list of channels that the user can choose to record, and also the list of selected channels.
 */
class ChannelSelectionModel(availableChannels: Collection<ChannelData>, selectedChannelIds: Collection<String>) {
    val channels: List<ChannelData> = availableChannels.toList()
    /**
     * If ids repeat, the later channel wins here, while channels still lists both.
     */
    private val channelsById: LinkedHashMap<String, ChannelData> = linkedMapOf()
    val selectedIds: LinkedHashSet<String> = linkedSetOf()

    init {
        for (channel in availableChannels) {
            channelsById[channel.id] = channel
        }
        // Selected ids with no matching available channel are dropped, and the given order is
        // kept.
        selectedIds.addAll(selectedChannelIds.filter { it in channelsById })
    }

    /**
     * Returns null for ids not among the available channels.
     */
    fun getChannel(channelId: String) = channelsById[channelId]

    fun hasSelection() = selectedIds.isNotEmpty()

    fun getSelectedChannels(): List<ChannelData> {
        return selectedIds.mapNotNull {channelsById[it] }
            .toList()
    }
}
