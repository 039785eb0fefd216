/*
 * Wraps a non-null item as unwatched Content, passing null through, so a series result in
 * pickContent ends the search immediately.
 */
package content.resolve

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

class ContentWrapMapper(val picker: ContentPicker) : Func1<ContentData?, ContentPicker.Content?> {
    override fun call(it: ContentData?): ContentPicker.Content? {
        return if (it != null) {
            ContentPicker.Content(it, isWatched = false)
        } else {
            null
        }
    }
}
