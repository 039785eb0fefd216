/*
 * Starts a Watch Next sync each time the app goes to the background. When the user is logged in
 * and the provider is usable, it cancels the current job and requests the unfinished recently
 * watched vod, recording and program items. It caps them at the configured row size and hands the
 * list to WatchNextSyncAction on the main thread, with failures going to SyncErrorHandler. When
 * the user is not logged in it clears the row instead, and coming to the foreground does nothing.
 */
package app.watchnext

import app.content.util.ContentUtils
import d.a.a.recents.RecentsQuery
import app.session.LifecycleListener
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.login.LoginStatus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WatchNextSyncListener(private val watchNextManager: WatchNextManager) : LifecycleListener {

    override fun onBackground(watchNextEnabled: Boolean) {
        // Reads the manager's lateinit loginController, which must already be set.
        if (watchNextManager.loginController.loginStatus == LoginStatus.LoggedIn) {
            if (watchNextManager.canUseWatchNext()) {
                watchNextManager.logDebug("Initiating watch next data loading")
                watchNextManager.subscription?.unsubscribe()

                val refIds = HashSet(listOf(
                        "vod",
                        "recording",
                        "program"
                ))

                val query = RecentsQuery().also {
                    it.refType = Constants.ALL_TYPES
                    if (refIds.isNotEmpty()) {
                        it.refIds = refIds.joinToString(",")
                    }
                    it.completed = false.toString()
                    it.includeLocal = true
                }

                watchNextManager.subscription = ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_WATCHED)
                        .request(query)
                        .take(watchNextManager.clientConfig.getInt("watch_next_row_items_count"))
                        .toList()
                        .toSingle()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(WatchNextSyncAction(watchNextManager), SyncErrorHandler(watchNextManager))
            }
        } else {
            // Not logged in: clear the watch next data
            watchNextManager.clearWatchNext()
        }
    }

    override fun onForeground(isInitial: Boolean, isResumed: Boolean) {
    }

}
