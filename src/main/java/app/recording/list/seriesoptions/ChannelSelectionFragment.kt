package app.recording.list.seriesoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.recording.series.DalnoVikFlow
import app.recording.series.DalnoVikView
import app.recordings.manage.DalnoVikOptionsHolder
import com.quadro.tv.platform.R

/**
 * The channel list of a series recording: the user picks the channels to record on. model and
 * presenter are lateinit and must be set before the view is created.
 */
class ChannelSelectionFragment : Fragment() {
    lateinit var model: DalnoVikOptionsHolder
    lateinit var presenter: DalnoVikFlow

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.series_recording_channel_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DalnoVikView(view as ViewGroup).bind(model.options, presenter)
    }
}
