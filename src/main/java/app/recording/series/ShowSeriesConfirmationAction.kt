/*
 * Completion action for saving series options: it hides progress, shows one confirmation toast and
 * completes the flow with true and type 5. If the options changed, an existing rule is present,
 * and the post-roll is nonzero and differs from the rule's, the toast announces the extended
 * post-roll in minutes. Otherwise it shows a plain confirmation naming the series and channels. In
 * both cases allowReruns picks the message.
 */
package app.recording.series

import app.R
import com.symerex.client.connect.core.util.ImmutableMap

import rx.functions.Action0

class ShowSeriesConfirmationAction(private val flow: DalnoVikFlow) : Action0 {
    override fun call() {
        flow.actionPresenter.hideProgress()
        // we need to extend postroll for the Series, show specific message
        val options = flow.dalnoVikModel.options
        val originalOptions = options.existingOptions
        // For example, a rule with post-roll 0 changed to 300 gives the extension message. A
        // change to 0 gives the plain confirmation, even though the options changed.
        if (options.hasChanges() && originalOptions != null && options.options.postRoll != originalOptions.postRoll && options.options.postRoll != 0) {
            val id: Int
            if (options.options.allowReruns) {
                id = R.string.extend_series_postroll_message
            } else {
                id = R.string.extend_new_only_series_postroll_message
            }
            val channelList = options.selectedChannelNamesCsv
            // {EXTENSION_VALUE} uses integer division by 60, so 300 gives "5" and 90 gives "1".
            val message_text = flow.actionPresenter.dictionary.getStringReplaced(id,
                    ImmutableMap.of("{SERIES_TITLE}", flow.dalnoVikModel.seriesName,
                            "{CHANNEL_LIST}", channelList,
                            "{EXTENSION_VALUE}", (options.options.postRoll / 60).toString()))
            flow.actionPresenter.showToastText(message_text)
            flow.complete(true, 5)
            // Returning here prevents a second toast and a second complete call.
            return
        }

        val id2: Int
        if (options.options.allowReruns) {
            id2 = R.string.series_recording_confirmation
        } else {
            id2 = R.string.series_recording_new_only_confirmation
        }
        val channelList = options.selectedChannelNamesCsv
        // This message fills {SERIES_TITLE} and {CHANNEL_NAME} with the same channel CSV; the
        // extension message uses {CHANNEL_LIST}.
        val message_text = flow.actionPresenter.dictionary.getStringReplaced(id2,
                ImmutableMap.of("{SERIES_TITLE}", flow.dalnoVikModel.seriesName,
                        "{CHANNEL_NAME}", channelList))
        flow.actionPresenter.showToastText(message_text)
        flow.complete(true, 5)
    }
}
