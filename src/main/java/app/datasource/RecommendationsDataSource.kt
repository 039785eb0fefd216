/*
 * A recommendation source for the given type that always reports itself unavailable. fetch hands
 * paging to loadPage, and each page is fetched from the guide API's popularity recommendations
 * using the request's raw params.
 */
package app.datasource

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.rest.data.RecommendationsResponse
import rx.Observable

open class RecommendationsDataSource(dataSourceType: ContentDataSource.Type)
    : RecommendationDataSource(dataSourceType) {

    override fun isAvailable() = false

    override fun fetch(requestData: RecommendationRequest): Observable<ContentData> {
        return loadPage(requestData)
    }

    override fun fetchRecommendations2(requestObject: RecommendationRequest): Observable<RecommendationsResponse> {
        return AppManager.getModels().guideApi.getPopularityRecommendations(requestObject.params)
    }
}
