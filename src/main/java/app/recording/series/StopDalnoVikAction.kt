/*
 * Completion action for stopping a series recording: it hides progress, shows a toast naming the
 * series and the existing rule's channels, and completes the flow with true and type 6.
 */
package app.recording.series

import app.R
import app.track.model.StringUtils
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.data.ChannelData

import rx.functions.Action0

class StopDalnoVikAction(private val flow: DalnoVikFlow) : Action0 {
    override fun call() {
        flow.actionPresenter.hideProgress()
        val model = flow.dalnoVikModel
        val options = model.options
        val existingOptions = options.existingOptions
        // The rule's channel ids are looked up in the current channel selection, and ids not found
        // there are dropped; without an existing rule, the list is empty.
        val channels: List<ChannelData> = existingOptions?.channelIds?.mapNotNull { id -> options.channelSelection.getChannel(id) }
                ?: emptyList()
        val channelNames = channels.map { it.name }

        flow.actionPresenter.showToastText(flow.actionPresenter.dictionary.getStringReplaced(R.string.series_recording_stopped_text,
                ImmutableMap.of("{SERIES_TITLE}", model.seriesName,
                        "{CHANNEL_LIST}", StringUtils.listToCSV(channelNames))))
        flow.complete(true, 6)
    }
}
