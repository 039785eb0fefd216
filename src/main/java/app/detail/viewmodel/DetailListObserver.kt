/*
 * Posts a SUCCESS list result to the view model's list data when StringUtils.hasItems accepts the
 * list. Otherwise nothing is posted and the previous value stays.
 */
package app.detail.viewmodel

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.DataRequestStatus
import app.track.model.StringUtils
import rx.functions.Action1

class DetailListObserver(private val viewModel: DetailViewModel) : Action1<List<ContentData>> {

    override fun call(contentData: List<ContentData>) {
        if (StringUtils.hasItems(contentData)) {
            viewModel.listLiveData.postValue(viewModel.ContentListResult(DataRequestStatus.SUCCESS, contentData, null))
        }
    }
}
