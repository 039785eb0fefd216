/*
 * Turns a channel search request into a stream of channel content. It fills in timezone, paging,
 * region and play key on the request, runs the search, and zips the hits with the channel list
 * through ChannelSearchCombiner. The combined list is then flattened, so each matching channel is
 * emitted as its own ContentData in hit order.
 */
package app.datasource

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.rest.data.SearchHit
import app.content.AppUtils
import app.content.FilterManager
import app.paging.SearchRepository
import rx.Observable

class ChannelSearchDataSource : ContentDataSource<SearchRequest> (ContentDataSource.Type.CHANNEL_SEARCH_RESULT,
        SearchRequest::class.java) {

    init {
        pageSize = 25
    }

    override fun isAvailable(): Boolean {
        return false
    }

    override fun fetch(requestData: SearchRequest?): Observable<ContentData> {
        val request = requestData as SearchRequest

        FilterManager.addTimezone(request)
        request.setPaging(pageCount, pageSize)
        request.setRegion(AppUtils.getUserRegions2())
        request.setParam("drm_rights", AppManager.getPlayKey())

        val channelSearchObservable: Observable<List<SearchHit>>
        val searchRepository = AppManager.getModels().searchRepository
        // With no ref types, the search side becomes an error observable, so the zipped result
        // fails with that exception instead of emitting any channels.
        if (request.getRefTypeSet().size == 0) {
            channelSearchObservable = Observable.error(Exception("Request parameters are invalid"))
        } else {
            channelSearchObservable = searchRepository.search(request).map {
                SearchRepository.getHits(it)
            }
        }

        val channelsObservable = AppManager.getModels().playbackManager.loadChannels()

        // zip pairs one hit list with one channel list; Observable.from then emits each combined
        // item separately.
        return Observable.zip(channelSearchObservable, channelsObservable, ChannelSearchCombiner).flatMap { Observable.from(it) }
    }

}
