/*
 * Click listener that finishes the fragment's host activity, or does nothing once the fragment is
 * detached.
 */
package app.recording.list

import android.view.View

class DismissClickListener(private val fragment: MovieRecordingDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.finish()
    }
}
