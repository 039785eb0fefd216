/*
 * Holds an editable copy of a series recording rule plus the channel selection built from it. When
 * a rule already exists, its fields are copied into a new RecordingRule; otherwise a new rule is
 * built that lists every available channel. hasChanges then compares the edited copy against the
 * original.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.rest.data.ChannelData
import app.recording.series.ChannelSelectionModel
import app.recordings.manage.RecordingRule

class DalnoVikOptions(
        val seriesId: String,
        availableChannels: Collection<ChannelData>,
        val existingOptions: RecordingRule?) {

    val options: RecordingRule
    var channelSelection: ChannelSelectionModel

    init {
        options = if (existingOptions != null) {
            // Takes seriesId from the existing rule, not from the constructor argument.
            RecordingRule(existingOptions.seriesId).apply {
                allowReruns = existingOptions.allowReruns
                channelIds.addAll(existingOptions.channelIds)
                postRoll = existingOptions.postRoll
                acrossAllChannels = existingOptions.acrossAllChannels
            }
        } else {
            // With no existing rule, the ids of every available channel go into the new rule.
            val channelIds = availableChannels.map { it.id }
            RecordingRule(seriesId, false, 0, channelIds)
        }
        channelSelection = ChannelSelectionModel(availableChannels, options.channelIds)
    }

    val selectedChannelNamesCsv: String get() = getSelectedChannels().joinToString(", ") { it.name }

    fun getSelectedChannels(): List<ChannelData> {
        return channelSelection.getSelectedChannels()
    }

    fun hasExistingOptions(): Boolean {
        return existingOptions != null
    }

    /** True when the edited options differ from the rule the series already has (or there is none). */
    fun hasChanges(): Boolean = options != existingOptions

}
