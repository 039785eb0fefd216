/*
 * Shows play options for shared content. It builds a PlaybackOptionsDialog around a
 * RecordingPlaybackLoader, closes whatever dialog DialogHelper holds, registers the new one
 * weakly, and shows it.
 */
package d.a.a.a.c.playback

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.symerex.client.connect.core.datasources.ContentData
import java.lang.ref.WeakReference
import app.content2.RecordingPlaybackLoader
import app.playback.resolution.PlaybackResolutionPresenter
import app.playback.options.DialogHelper
import app.playback.options.PlaybackOptionsDialog

internal class ShareDialogPresenter(private val activity: Activity?, private val cancelable: Boolean) : PlaybackResolutionPresenter() {
    /**
     * Hands out the application context rather than the activity, and null when no activity was
     * given.
     */
    override fun getContext(): Context? = activity?.applicationContext

    override fun showPlayOptions(sharedContent: ContentData) {
        val dialogHelper = DialogHelper.instance
        // A non-null activity is required here; !! throws otherwise.
        val dialog = PlaybackOptionsDialog(activity!!, RecordingPlaybackLoader(sharedContent), cancelable)
        // Dismissing before reassigning currentDialog means the earlier dialog is closed before
        // its reference is replaced.
        dialogHelper.dismissDialog()
        dialogHelper.currentDialog = WeakReference<Dialog>(dialog)
        dialog.show()
    }
}
