package app.settings.recordings

import android.os.Bundle
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.animation.UiFlowNavigator
import app.browse.all.BrowseBaseFragment
import app.content.dictionary.Dictionary
import app.content.model.DataSourceBinding
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.recording.ManageRecordingsModel

/**
 * Full list of one kind of recordings, opened from the "See More" card of a manage-recordings row
 * or of a recently-recorded home module. The list comes from the same data source the manage
 * recordings screen uses for that row.
 */
abstract class RecordingsListFragment : BrowseBaseFragment() {

    /**
     * True opens the recording details page on a click. False keeps the browse behaviour (inline
     * info), which the home modules use.
     */
    @JvmField
    var openDetailsOnClick = true

    /** Data source id as known to [ManageRecordingsModel.findDataSource]. */
    abstract val sourceId: String

    /** String resource of the page title. */
    abstract val titleId: Int

    /** Details page type: 1 for recorded, 2 for scheduled. */
    abstract val recordingDetailsType: Int

    override fun createContentSource(): DataSourceBinding? =
        ManageRecordingsModel.findDataSource(sourceId)

    override fun getScreenName2(): String =
        Dictionary.getInstance().getString(titleId)

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType =
        ContentInfo.ReferrerCategoryType.RECORDINGS

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                               rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (openDetailsOnClick && item is ContentData) {
            openRecordingDetails(item)
        } else {
            super.onItemClicked(itemViewHolder, item, rowViewHolder, row)
        }
    }

    override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        if (!openDetailsOnClick) {
            super.onItemSelected(itemViewHolder, item, rowViewHolder, row)
        } else if (item is ContentData) {
            // No inline info here; only the next page is requested near the end of the list.
            contentData = item
            pager?.maybeLoadNext(contentItems.indexOf(item))
        }
    }

    /**
     * Opens the details page of the recording, as the manage recordings screen does.
     */
    fun openRecordingDetails(content: ContentData) {
        reportDetailSelection(content)
        val params = Bundle()
        params.putBoolean("NavigateToRecordingDetails", true)
        params.putInt("RecordingDetailsType", recordingDetailsType)

        val navigator = uiFragmentInterface as UiFlowNavigator
        val fragment = navigator.createFragment(content, params)
        if (fragment != null) {
            navigator.pushUIFragment(fragment, true)
        }
    }
}
