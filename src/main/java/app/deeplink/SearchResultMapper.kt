package app.deeplink

import content.resolve.ContentPicker
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ondemand.SearchRequest
import rx.functions.Func1
import java.util.Collections

/**
 * Transforms a list of [ContentData] into the ContentData object suitable for UI consumption
 */
internal class SearchResultMapper(private val mSearchRequest: SearchRequest, private val mResultBuilder: ContentPicker) : Func1<List<ContentData>, ContentData?> {

    /**
     * Transforms list of [ContentData] into single [ContentData]; without a query the list is shuffled first
     *
     * @param contentList list of [ContentData] objects available for processing
     * @return content data object to present to user
     */
    override fun call(contentList: List<ContentData>): ContentData? {
        // A non-empty q parameter keeps the list order, so pickContent sees the ranking as given.
        return if (!mSearchRequest.get("q").isNullOrEmpty()) {
            mResultBuilder.pickContent(Collections.unmodifiableList(contentList), mSearchRequest)
        } else {
            // The copy lets shuffle run without reordering the caller's list; without a query,
            // repeated calls can pick different content.
            val data = ArrayList(Collections.unmodifiableList(contentList))
            Collections.shuffle(data)
            mResultBuilder.pickContent(data, mSearchRequest)
        }

    }
}
