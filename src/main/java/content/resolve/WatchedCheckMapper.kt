/*
 * Keeps only the stream items that the picker's canPlay accepts for the user's current location.
 */
package content.resolve

import com.symerex.client.connect.core.datasources.ContentData
import rx.functions.Func1

class WatchedCheckMapper(val picker: ContentPicker) : Func1<ContentData, Boolean> {
    override fun call(t: ContentData): Boolean {
        return picker.canPlay(t)
    }
}
