/*
 * Converts a search hit into a content item built from the program in its result, typed as Any for
 * use in loosely typed Rx chains.
 */
package app.recordings.manage

import com.symerex.client.rest.data.SearchHitDetails
import app.content.util.ContentUtils
import rx.functions.Func1

object SearchHitProgramMapper : Func1<SearchHitDetails, Any> {

    override fun call(searchHit: SearchHitDetails): Any {
        return ContentUtils.programToContentData(searchHit.result.program)
    }
}
