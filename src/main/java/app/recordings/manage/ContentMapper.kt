/*
 * Turns each Recording into ContentData by passing it, with the lookup map given at construction,
 * to the mapper's detailsFunc.
 */
package app.recordings.manage

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import rx.functions.Func1

internal class ContentMapper(private val mapper: SeriesDetailsMapper,
        private val lookup: HashMap<String, Any?>)
    : Func1<Recording, ContentData> {

    override fun call(recording: Recording): ContentData = mapper.detailsFunc.invoke(recording, lookup)
}
