package app.recording.list.seriesoptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.recording.series.DalnoVikNavigator
import app.recordings.manage.PostRollButtonsController
import app.recordings.manage.PostRollModel
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import com.quadro.tv.platform.R

/**
 * The post-roll choice of a series recording. A chosen duration is written to the edited options;
 * either way the series options screen is shown again. model, options and navigator are lateinit
 * and must be set before the view is created.
 */
class PostRollFragment : Fragment() {
    lateinit var model: PostRollModel
    lateinit var options: DalnoVikOptions
    lateinit var navigator: DalnoVikNavigator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.post_roll_duration_overlay, container, false)
        PostRollButtonsController(v as ViewGroup, object : PostRollButtonsController.PostRollListener {
            override fun onConfirm() {
                options.options.postRoll = model.selectedPostRoll
                navigator.showLoading()
            }

            override fun close() {
                navigator.showLoading()
            }
        }).bind(model)
        return v
    }
}
