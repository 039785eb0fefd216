/*
 * Single subscriber that turns the outcome of a detail load into a ContentResult posted to the
 * view model's content data. A success gives SUCCESS with the entity. An error is first logged at
 * debug level along with network availability, then gives DATA_ERROR. Either way the subscriber
 * unsubscribes itself.
 */
package app.detail.viewmodel

import android.app.Application
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.NetworkUtil
import rx.SingleSubscriber

class DetailSubscriber(private val viewModel: DetailViewModel) : SingleSubscriber<ContentData?>() {

    override fun onError(error: Throwable) {
        RemoteLogHub
                .getInstance()
                .log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                        String.format("error thrown during %s get details: {}, network available: {}", DetailViewModel.tag),
                        error, NetworkUtil.isNetworkAvailable(viewModel.getApplication<Application>()))

        viewModel.contentLiveData.postValue(viewModel.ContentResult(DataRequestStatus.DATA_ERROR, null, error))

        unsubscribe()
    }

    /**
     * A null entity is still posted with SUCCESS status.
     */
    override fun onSuccess(entity: ContentData?) {
        viewModel.contentLiveData.postValue(viewModel.ContentResult(DataRequestStatus.SUCCESS, entity, null))

        unsubscribe()
    }
}
