package app.datasource

import app.content.util.ContentUtils
import d.a.a.a.b.epg.ChannelItem
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.SearchHit
import rx.functions.Func2

/**
 * Used as the zip combiner in ChannelSearchDataSource. It pairs each search hit with the channel
 * whose id equals the hit's ref_id.
 */
object ChannelSearchCombiner : Func2<List<SearchHit>, List<ChannelItem>, List<ContentData>> {

    /**
     * Combines search hits with the corresponding ChannelItem, producing a list of ContentData whose order matches
     * the order of the hits.
     * @return a list of {@link ContentData} hits; an empty list if no hits are given.
     */
    override fun call(hits: List<SearchHit>?, channels: List<ChannelItem>?): List<ContentData> {
        // An empty or null hit list returns before channels is read, so null channels only throw
        // when there are hits.
        if (hits.isNullOrEmpty()) {
            return emptyList()
        }

        val result = mutableListOf<ContentData>()

        for (hit : SearchHit in hits) {
            // Hits with no matching channel are dropped, so the result can be shorter than hits.
            // With duplicate channel ids, the first match wins.
            for (channel : ChannelItem in channels!!) {
                // Compare the ID's of the channel and hit
                if (channel.id == hit.ref_id) {
                    // IDs are equal therefore hit is a match
                    result.add(ContentUtils.channelToContentData(channel))
                    // Break to iterate the next hit since the current one has a corresponding channel
                    break;
                }
            }
        }

        return result
    }
}
