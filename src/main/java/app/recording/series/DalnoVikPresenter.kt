/*
 * Binds the series options view to its model and flow, then fills in the view's labels. bind gives
 * each view a click listener built from this presenter and the flow, and it must run before
 * refresh, which reads the lateinit view and model. refresh builds each label from the model's
 * options and the client dictionary. For each label it passes the view a short value and a full
 * text that adds a prefix.
 */
package app.recording.series

import app.R
import app.di.AppComponent
import app.recordings.manage.DalnoVikOptionsHolder

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.ChannelData

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class DalnoVikPresenter {
    private lateinit var view: DalnoVikView2
    lateinit var model: DalnoVikOptionsHolder
    private lateinit var flow: DalnoVikFlow
    /**
     * The cast of componentProvider throws if it is not a RestClientComponent, so building this
     * presenter fails in that case.
     */
    private val dictionary = (AppManager.componentProvider as AppComponent.RestClientComponent).clientDictionary
    private val tabletMode = AppManager.isTv()

    fun bind(view: DalnoVikView2, model: DalnoVikOptionsHolder, presenter: DalnoVikFlow) {
        this.view = view
        this.model = model
        this.flow = presenter
        view.recordOptionsView.setOnClickListener(SaveClickListener(this, presenter))
        view.optionalView?.setOnClickListener(CancelClickListener(this, presenter))
        view.channelsView.setOnClickListener(ToggleOptionListener(this, presenter))
        view.episodesView.setOnClickListener(BackClickListener(this, presenter))
        view.timeView.setOnClickListener(NavigatorClickListener(this, presenter))
        // When AppManager.isTv() is true, moving focus down from the time view goes straight to
        // the record-options view.
        if (tabletMode) {
            view.timeView.nextFocusDownId = view.recordOptionsView.id
        }
    }

    fun refresh() {
        view.setRecordOptionsText(model.seriesName + " " + dictionary.getString(R.string.record_options_text))

        val allowReruns = model.options.options.allowReruns
        // allowReruns chooses between the new-and-rerun text and the new-only text; the chosen
        // text is the episodes value and also the suffix of the full label.
        val newOrReruns = dictionary.getString(if (allowReruns) R.string.new_and_rerun else R.string.new_only)
        val episodesLabel = dictionary.getString(R.string.recording_option_episodes) + " " + newOrReruns
        view.setEpisodesText(newOrReruns, episodesLabel)

        val channelSelection = model.options.channelSelection
        val availableChannels = channelSelection.channels.toList()
        val selectedChannelIds = channelSelection.selectedIds.toList()

        val channelText: String
        val allChannels = availableChannels.toList()
        // Keys the available channels by id; with repeated ids, the last channel wins its key.
        val channelsById = LinkedHashMap<String, ChannelData>()
        val selectedChannelsSet = LinkedHashSet<String>()
        for (channel in availableChannels) {
            channelsById.put(channel.id, channel)
        }
        val knownSelectedIds = ArrayList<String>()
        run {
            // Keeps only selected ids that belong to an available channel, in selection order; the
            // set then removes repeats. For example, with channels A, B and C available and a
            // selection of B, X, B, the result is the set {B}.
            selectedChannelIds.filterTo(knownSelectedIds) { it in channelsById }
        }
        selectedChannelsSet.addAll(knownSelectedIds)

        // True when the number of distinct known selected ids equals the number of available
        // channels. For example, with 3 channels and {A, B, C} selected, 3 == 3.
        val all_selected = allChannels.isNotEmpty() && selectedChannelsSet.map { channelsById[it] }.filterNotNull().size == allChannels.size
        // A lone available channel that is selected fails the size > 1 test, so it is shown by
        // name instead of with the "all" text.
        if (all_selected && allChannels.size > 1) {
            channelText = dictionary.getString(R.string.recording_label_all)
        } else if (selectedChannelsSet.size > 0) {
            // Names come from model.options.getSelectedChannels(), not from the set built above;
            // that set only decides which case applies.
            channelText = model.options.getSelectedChannels().joinToString(", ", transform = { it.name })
        } else {
            // Reached when nothing is selected, or when none of the selected ids match an
            // available channel.
            channelText = dictionary.getString(R.string.not_available)
        }
        val channelLabel = dictionary.getString(R.string.channel_text) + " " + channelText
        view.setChannelText(channelText, channelLabel)

        val fromServer = model.options.options.postRoll
        // Integer division, so 90 gives "1" and 300 gives "5"; the value 0 shows the on-time text
        // instead.
        val postRollMinutes = fromServer / 60
        val stopTime = if (fromServer == 0) {
            dictionary.getString(R.string.on_time_text)
        } else {
            dictionary.getString(R.string.recording_option_prd_time, postRollMinutes.toString())
        }
        val time = dictionary.getString(R.string.stop_text) + " " + stopTime
        view.setTimeText(stopTime, time)
    }
}
