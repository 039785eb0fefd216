/*
 * Drops stream items whose network is "clip" and keeps every other item.
 */
package content.resolve

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

object ClipFilter : Func1<ContentData, Boolean> {
    override fun call(it: ContentData): Boolean {
        return "clip" != it.network
    }
}
