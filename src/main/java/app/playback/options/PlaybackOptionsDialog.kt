/*
 * Shows a full-screen dialog that loads playback options in the background and then fills an
 * overlay list with them. onCreate inflates the layout into an OverlayHolder and starts the load
 * on the io scheduler, with the result delivered on the main thread. On success
 * PlaybackOptionsLoadAction binds the list and swaps the spinner for it. On failure
 * PlaybackOptionsErrorAction logs the error and dismisses the dialog.
 */
package app.playback.options

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.content2.RecordingPlaybackLoader
import app.image.FullScreenDialog
import app.playback.overlay.FlaggedOverlayBinder
import app.playback.overlay.OverlayBinder
import com.quadro.tv.platform.R
import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PlaybackOptionsDialog(
    activity: Activity,
    val playbackOptionsModel: RecordingPlaybackLoader,
    multiAsset: Boolean
) : FullScreenDialog(activity) {

    /**
     * Null until onCreate runs; onStart and the load action both skip their view updates while it
     * is null.
     */
    var views: OverlayBinder.OverlayHolder? = null

    val presenter: FlaggedOverlayBinder = FlaggedOverlayBinder(multiAsset)

    init {
        // Stored so the load action can pass the activity to presenter.bind.
        this.ownerActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.assets_options_overlay)
        views = OverlayBinder.OverlayHolder(findViewById(R.id.playback_options_overlay_layout))


        // The load action touches views, so results are moved to the main thread with observeOn.
        Completable
            .fromObservable(playbackOptionsModel.loadContent())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PlaybackOptionsLoadAction(this), PlaybackOptionsErrorAction<Any>(this))
    }

    override fun onStart() {
        super.onStart()
        if (views != null) {
            // Shows the loading state; the list stays hidden until the load action swaps the two.
            views!!.optionsSpinner.visibility = View.VISIBLE
            views!!.closeButton.setOnClickListener { dismiss() }
            views!!.listLayout.visibility = View.GONE
        }
    }

    companion object {
        val TAG = PlaybackOptionsDialog::class.java.simpleName
    }
}
