/*
 * Opens the movie details deep link for the fragment's refId with the "recording" tag, then
 * finishes the host activity so the details screen replaces it.
 */
package app.recording.list

import android.view.View
import app.deeplink2.ActivityLauncher
import app.deeplink2.DeepLinkUrls

class MovieInfoClickListener(private val fragment: MovieRecordingDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ActivityLauncher.startUri(fragment.activity, DeepLinkUrls.movieDetailsUrl(fragment.refId, "recording", null))
        fragment.activity?.finish()
    }
}
