package app.client.common.platform.ui.recordings.manage

import androidx.lifecycle.Observer
import app.recordings.manage.ManageRecordingsViewModel
import com.symerex.client.connect.mobile.recordings.screens.RecordedFragment

/**
 * Hands each load error to the recorded tab; a null error (a new load started) is passed on too
 * and changes nothing there.
 */
class RecordedErrorObserver(private val fragment: RecordedFragment) : Observer<ManageRecordingsViewModel.Error> {
    override fun onChanged(error: ManageRecordingsViewModel.Error?) {
        fragment.onLoadError(error)
    }
}
