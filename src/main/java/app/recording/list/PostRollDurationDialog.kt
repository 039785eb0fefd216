/*
 * Full-screen dialog for choosing a post-roll duration. It inflates the overlay and hands it to a
 * PostRollButtonsController bound to the model. On confirm, the model's selected index is reported
 * through onPostRollSelected, and close dismisses the dialog.
 */
package app.recording.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.recordings.manage.IndexCallback
import app.recordings.manage.PostRollButtonsController
import app.recordings.manage.PostRollModel
import com.quadro.tv.platform.R

class PostRollDurationDialog : DialogFragment() {
    /**
     * Both this and model are lateinit and are read while the view is built or confirmed. They
     * must therefore be set before the dialog is shown, or an UninitializedPropertyAccessException
     * is thrown.
     */
    lateinit var onPostRollSelected: IndexCallback
    private var overlayView: PostRollButtonsController? = null
    lateinit var model: PostRollModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.post_roll_duration_overlay, container, false)
        // Confirming does not dismiss the dialog by itself; only the controller's close callback
        // does.
        val controller = PostRollButtonsController(v as ViewGroup, object : PostRollButtonsController.PostRollListener {
            override fun onConfirm() {
                onPostRollSelected.onIndexSelected(model.selectedPostRoll)
            }

            override fun close() {
                dismiss()
            }
        })
        overlayView = controller
        controller.bind(model)
        return v
    }

    override fun onDestroyView() {
        // The controller holds the inflated view, so it is released along with the view.
        overlayView = null
        super.onDestroyView()
    }
}
