package app.tv.cards

import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData

/**
 * A Listener for actions performed on a content item.
 */
interface ContentActionListener {
    /**
     * Callback indicating that an action is taken on a content item.
     *
     * @param id
     * the action
     * @param item
     * the data item it is performed on
     */
    fun onAction(id: Action, item: ContentData)
}
