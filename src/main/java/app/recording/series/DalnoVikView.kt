/*
 * Wires up a channel selection screen. bind copies the options' channel list and selected ids into
 * a new ChannelSelectionModel, fills the recycler view with a ChannelListAdapter over it, and
 * hooks up OK and Cancel. The adapter's listener is a DalnoVikRefresher pointing back here, so
 * every toggle reruns updateButtons. The lateinit fields are set only in bind, so updateButtons,
 * or any other reader of those fields, fails before bind has run.
 */
package app.recording.series

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.di.AppComponent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import com.symerex.client.connect.core.ui.AnimatedButton

class DalnoVikView(view: ViewGroup) {
    private val views = DalnoVikViews(view)
    private val context: Context = view.context
    lateinit var model: DalnoVikOptions
    lateinit var channelSelectionModel: ChannelSelectionModel

    lateinit var presenter: DalnoVikFlow

    fun bind(model: DalnoVikOptions, presenter: DalnoVikFlow) {
        this.model = model
        // Copies into a separate model, so toggles change only channelSelectionModel and not
        // model.channelSelection.
        channelSelectionModel = ChannelSelectionModel(
            model.channelSelection.channels.toList(),
            model.channelSelection.selectedIds.toList()
        )
        this.presenter = presenter

        views.recyclerView.let { recyclerView ->
            val layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            recyclerView.addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
            // The cast throws if AppManager's component is of another type.
            val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
            recyclerView.adapter = ChannelListAdapter(channelSelectionModel, dictionary, DalnoVikRefresher(this))
        }
        views.okButton.setOnClickListener(ChannelSelectionClickListener(0, this))
        views.cancelButton.setOnClickListener(ChannelSelectionClickListener(1, this))

        updateButtons()
    }

    fun updateButtons() {
        with(views.okButton) {
            // OK is enabled when at least one channel is selected; with none selected, it is
            // enabled only when options already exist.
            val enabled = channelSelectionModel.hasSelection() || this@DalnoVikView.model.hasExistingOptions()
            isEnabled = enabled
            isFocusable = enabled
        }
    }

    internal class DalnoVikViews(view: ViewGroup) {
        val recyclerView: RecyclerView
        val okButton: AnimatedButton
        val cancelButton: AnimatedButton

        init {
            recyclerView = view.findViewById(R.id.chan_list_view)
            okButton = view.findViewById(R.id.button_ok)
            cancelButton = view.findViewById(R.id.button_cancel)
        }
    }

}
