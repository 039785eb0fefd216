/*
 * Runnable that saves each given recents entry under one profile, in list order.
 */
package app.recents2

import d.a.a.recents.RecentsEntry

internal class RecentsEventTask(
    private val store: RecentsStore,
    private val events: List<RecentsEntry>,
    private val profileId: String
) : Runnable {

    override fun run() {
        for (event in events) {
            store.saveEvent(profileId, event)
        }
    }
}
