package app.datasource

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import rx.Observable

/**
 * A composite [ContentDataSource] built to facilitate exception retry/fallback logic. This data
 * source makes use of a [FallbackCompositeRequest] to facilitate the data source lifecycle.
 * Its `fetch()` method returns an Observable that first executes the default (primary) request and
 * response by default, but drops down to the fallback request and response upon failure in the
 * primary variants.
 */
open class FallbackContentDataSource(
        internal val primaryDatasource: ContentDataSource<Any>,
        internal val fallbackDataSource: ContentDataSource<Any>,
        private val primaryFirst: Boolean
) : ContentDataSource<Any>(primaryDatasource.type, null) {

    /**
     * Set again by reset(). Only the first fetch after construction or reset can attach the error
     * fallback.
     */
    private var firstRequestPending = true
    internal var activeRequestData: Any? = null
    /**
     * Chosen up front so hasMore() and isAvailable() work before the first fetch.
     */
    internal var activeDataSource: ContentDataSource<Any> =
            if (primaryFirst) {
                primaryDatasource
            } else {
                fallbackDataSource
            }

    override fun fetch(requestData: Any?): Observable<ContentData> {
        // A null request is allowed. Both sources then receive null request data.
        val request = requestData as FallbackCompositeRequest?

        // On first request, establish active data source
        if (firstRequestPending) {
            firstRequestPending = false
            // Re-selects the starting source, undoing any switch FallbackActivator made before
            // reset().
            activeDataSource = if (primaryFirst) {
                primaryDatasource
            } else {
                fallbackDataSource
            }
            activeRequestData = if (primaryFirst) {
                request?.originalRequest
            } else {
                request?.fallbackRequest
            }

            // Only a primary-first start gets fallback on error. Starting with the fallback source
            // has no recovery.
            if (activeDataSource == primaryDatasource) {
                return activeDataSource.request(activeRequestData)
                        .onErrorResumeNext(Observable.defer(FallbackActivator(this, request)))
            }
        }

        // Later pages reuse the source and request data fixed on the first fetch, with no fallback
        // handling.
        return activeDataSource.request(activeRequestData)
    }

    /**
     * Built from each source's own request data, not from the data passed to fetch().
     */
    override fun getRequestData(): Any {
        return FallbackCompositeRequest(
                primaryDatasource.requestData,
                fallbackDataSource.requestData)
    }

    override fun hasMore() : Boolean {
        return activeDataSource.hasMore()
    }

    override fun isAvailable(): Boolean {
        return activeDataSource.isAvailable
    }

    override fun setPageSize(pageSize: Int) {
        // Both sources get the same size, so switching sources keeps the page size.
        primaryDatasource.pageSize = pageSize
        fallbackDataSource.pageSize = pageSize
    }

    override fun reset() {
        firstRequestPending = true

        primaryDatasource.reset()
        fallbackDataSource.reset()
    }

}
