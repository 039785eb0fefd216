package app.client.common.platform.ui.recordings.manage

import android.view.View
import androidx.lifecycle.Observer
import app.recordings.manage.ManageRecordingsViewModel
import app.util.deliverString
import com.quadro.tv.platform.R
import com.symerex.client.connect.mobile.recordings.screens.RecordedFragment
import d.a.a.a.b.tiles.TileSection

/**
 * Rebuilds the recorded tab from each update: a shows row, then a movies row. Empty lists add no
 * row, and with both empty the empty text is shown. A null update or a destroyed view is ignored.
 */
class RecordedDataObserver(private val fragment: RecordedFragment) : Observer<ManageRecordingsViewModel.RecordedData> {
    override fun onChanged(data: ManageRecordingsViewModel.RecordedData?) {
        val views = fragment.views ?: return
        if (data == null) {
            return
        }
        val dictionary = fragment.dictionary
        views.items.clear()
        views.emptyText.visibility = View.GONE
        views.addItem(TileSection(dictionary.getString(R.string.shows), "", "", data.series, "poster_horizontal").also {
            deliverString(dictionary, R.string.manage_recordings_series_title, null, it)
        }, "recorded_series")
        views.addItem(TileSection(dictionary.getString(R.string.movies), "", "", data.movies, "poster_horizontal").also {
            deliverString(dictionary, R.string.manage_recordings_movies_title, null, it)
        }, "recorded_movies")
        views.adapter?.notifyDataSetChanged()
        views.updateEmptyState()
    }
}
