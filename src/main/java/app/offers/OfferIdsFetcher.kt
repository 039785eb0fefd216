/*
 * Collects every offer id of one offer group and content category through blocking REST calls that
 * fetch pages of 100. The merged response is then emitted as a single item.
 */
package app.offers

import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.OfferIdsResponse
import rx.Observable
import rx.functions.Func0

class OfferIdsFetcher(private val coreApi: CoreAPI,
                      private val offerGroup: String,
                      private val contentCategory: String) : Func0<Observable<OfferIdsResponse>> {
    override fun call(): Observable<OfferIdsResponse> {
        var output = OfferIdsResponse()
        var total: Int? = null
        var batchSize = 0
        // Pages through the offer ids until the reported total is reached or a page comes back empty
        do {
            // batchSize holds the count collected so far and is used as the offset of the next
            // page; for example, after pages of 100 and 100 the third call starts at 200.
            val response = coreApi.getOfferIds(offerGroup, contentCategory, batchSize, 100,
                "launch_sequence").execute()
            // A missing body, as on an HTTP error, aborts the whole fetch with a server-error
            // exception carrying the code and error text.
            val response1 = response.body() ?: throw SimpleException(ErrorType.SERVER_ERROR,
                "Network error. Code: ${response.code()}, message: ${response.errorBody()?.string()}")
            output.offer_ids.addAll(response1.offer_ids)
            output.total = response1.total
            batchSize = output.offer_ids.size
            total = output.total
        } while ((total == null || total != batchSize) && (response1.offer_ids?.size ?: 0) > 0)
        return Observable.just(output)
    }
}
