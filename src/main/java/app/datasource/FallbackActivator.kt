package app.datasource

import com.symerex.client.connect.core.datasources.ContentData
import rx.Observable
import rx.functions.Func0

/**
 * FallbackContentDataSource helper [Func0] that switches its owner to the fallback data source
 * and requests data from it with the fallback part of the composite request.
 */
internal class FallbackActivator(
        private val owner: FallbackContentDataSource,
        private val request: FallbackCompositeRequest?)
    : Func0<Observable<ContentData>> {

    /**
     * The switch persists: later fetches use the fallback until reset().
     */
    override fun call(): Observable<ContentData> {
        owner.activeDataSource = owner.fallbackDataSource
        // A null composite request gives a null fallback request.
        owner.activeRequestData = request?.fallbackRequest

        return owner.activeDataSource.request(owner.activeRequestData)
    }

}
