/*
 * Ignores both callback values and finishes the fragment's host activity whenever the listener
 * fires.
 */
package app.recording.list

import app.recordings.manage.BoolIntListener

class RecordingFinishListener(private val fragment: MovieRecordingDetailsFragment) : BoolIntListener {
    override fun onChanged(b: Boolean, i: Int) {
        fragment.activity?.finish()
    }
}
