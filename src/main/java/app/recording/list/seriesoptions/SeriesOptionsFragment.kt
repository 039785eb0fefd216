package app.recording.list.seriesoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.recording.series.DalnoVikFlow
import app.recording.series.DalnoVikPresenter
import app.recording.series.DalnoVikView2
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import com.quadro.tv.platform.R

/**
 * The series recording options screen: channels, episodes and stop time, with record and cancel.
 * options and presenter are lateinit and must be set before the view is created.
 */
class SeriesOptionsFragment : Fragment(), DalnoVikView2 {
    lateinit var options: DalnoVikOptions
    lateinit var presenter: DalnoVikFlow

    override lateinit var recordOptionsView: View
    override var optionalView: View? = null
    override lateinit var channelsView: View
    override lateinit var episodesView: View
    override lateinit var timeView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.series_recording_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recordOptionsView = view.findViewById(R.id.series_options_record)
        optionalView = view.findViewById(R.id.series_options_cancel)
        channelsView = view.findViewById(R.id.series_options_channels)
        episodesView = view.findViewById(R.id.series_options_episodes)
        timeView = view.findViewById(R.id.series_options_time)
        // The texts are drawn from the flow's model, which holds these same options.
        val seriesPresenter = DalnoVikPresenter()
        seriesPresenter.bind(this, presenter.dalnoVikModel, presenter)
        seriesPresenter.refresh()
    }

    override fun setRecordOptionsText(text: String) {
        (recordOptionsView as TextView).text = text
    }

    override fun setChannelText(value: String, fullText: String) {
        setRowText(channelsView, fullText)
    }

    override fun setEpisodesText(value: String, fullText: String) {
        setRowText(episodesView, fullText)
    }

    override fun setTimeText(value: String, fullText: String) {
        setRowText(timeView, fullText)
    }

    /** Shows the row's label with its value and reads the same text to accessibility services. */
    private fun setRowText(row: View, fullText: String) {
        (row as TextView).text = fullText
        row.contentDescription = fullText
    }
}
