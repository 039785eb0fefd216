/*
 * Wraps a non-null item, cast to ContentData, as Content. Its watched flag comes from
 * hasResolvableId on the stored contentData, not on the item, and null stays null.
 */
package content.resolve

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

class WatchedWrapMapper(
    val picker: ContentPicker,
    val contentData: ContentData
) : Func1<Any?, ContentPicker.Content?> {
    override fun call(it: Any?): ContentPicker.Content? {
        return if (it != null) {
            ContentPicker.Content(it as ContentData, picker.hasResolvableId(contentData))
        } else {
            null
        }
    }
}
