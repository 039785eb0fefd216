package app.client.common.platform.ui.recordings.manage

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.recordings.manage.ManageRecordingsViewModel

/**
 * After the downgrade notice is closed the lists are loaded again, since a downgrade removes
 * recordings. The view model is the one scoped to the fragment; nothing happens once the fragment
 * is no longer added.
 */
class DowngradeDismissListener(private val fragment: Fragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (fragment.isAdded) {
            ViewModelProviders.of(fragment).get(ManageRecordingsViewModel::class.java).loadRecordings()
        }
    }
}
