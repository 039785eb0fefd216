/*
 * Logs a failed Watch Next sync through the manager at error level; the error goes no further.
 */
package app.watchnext

import rx.functions.Action1

class SyncErrorHandler(val watchNextManager: WatchNextManager) : Action1<Throwable> {
    override fun call(error: Throwable) {
        watchNextManager.logError("Syncing Watch Next row with recents failed", error)
    }
}
