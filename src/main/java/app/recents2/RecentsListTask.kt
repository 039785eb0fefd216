/*
 * Runnable that wraps each REST recents item in a RecentsEntry and saves it under one profile.
 */
package app.recents2

import com.symerex.client.rest.data.RecentsListItem
import d.a.a.recents.RecentsEntry

internal class RecentsListTask(
    private val store: RecentsStore,
    private val items: List<RecentsListItem>,
    private val profileId: String
) : Runnable {
    override fun run() {
        for (item in items) {
            store.saveEvent(profileId, RecentsEntry(item))
        }
    }
}
