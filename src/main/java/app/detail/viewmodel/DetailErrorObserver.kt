/*
 * Posts a DATA_ERROR list result holding the throwable to the view model's list data, then prints
 * the stack trace.
 */
package app.detail.viewmodel

import com.symerex.client.connect.core.util.DataRequestStatus
import rx.functions.Action1

class DetailErrorObserver(private val viewModel: DetailViewModel) : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        viewModel.listLiveData.postValue(viewModel.ContentListResult(DataRequestStatus.DATA_ERROR, null, throwable))
        throwable.printStackTrace()
    }
}
