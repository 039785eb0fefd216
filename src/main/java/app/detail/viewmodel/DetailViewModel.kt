/*
 * View model that loads the details of one content item and publishes results through two LiveData
 * streams. loadDetails clears both streams and posts NETWORK_ERROR when offline. Otherwise it
 * builds a MovieDetailLoader from the bundle and runs it on the io scheduler, and DetailSubscriber
 * posts the result on the main thread. The list stream is fed by DetailListObserver and
 * DetailErrorObserver.
 */
package app.detail.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.analytics.RemoteLogHub
import app.content2.DataResult
import app.content2.MovieDetailLoader
import rx.Single
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.NetworkUtil
import java.util.concurrent.Callable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DetailViewModel(application: Application) : AndroidViewModel(application) {

    @JvmField val contentLiveData = MutableLiveData<ContentResult>()
    @JvmField val listLiveData = MutableLiveData<ContentListResult>()

    /**
     * Subscription object associated with the single observable
     */
    @JvmField var relatedSubscription: Subscription? = null

    fun loadDetails(args: Bundle) {
        // setValue applies the reset at once, before any later post, and like any LiveData
        // setValue it must run on the main thread.
        contentLiveData.setValue(null)
        listLiveData.setValue(null)

        if(!NetworkUtil.isNetworkAvailable(getApplication<Application>())) {
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, tag + " loadMovieDetailInfo() network not available")
            contentLiveData.postValue(ContentResult(DataRequestStatus.NETWORK_ERROR, null, null))
            return
        }

        // Missing bundle keys become empty strings, not null.
        val movieDetailBuilder = MovieDetailLoader.MovieDetailBuilder(args.getString("refid") ?: "",
                args.getString("reftype") ?: "", args.getString("sharedid") ?: "")
        val movieDetailLoader = MovieDetailLoader(movieDetailBuilder)

        movieDetailLoader.load()
                .andThen(Single.defer(Callable {
                    Single.just(movieDetailLoader.content)
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DetailSubscriber(this))
    }

    /**
     * Both streams are cleared so that remaining observers see null once the view model is
     * disposed.
     */
    override fun onCleared() {
        relatedSubscription?.unsubscribe()

        contentLiveData.setValue(null)
        listLiveData.setValue(null)
    }

    inner class ContentResult(status: DataRequestStatus, entity: ContentData?, throwable: Throwable?)
        : DataResult<ContentData>(status, entity, throwable)

    inner class ContentListResult(status: DataRequestStatus, entity: List<ContentData>?, throwable: Throwable?)
        : DataResult<List<@JvmSuppressWildcards ContentData>>(status, entity, throwable)

    companion object {

        val tag = DetailViewModel::class.java.simpleName
    }
}
