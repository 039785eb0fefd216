/*
 * Coordinates the Watch Next row on the TV provider, holding the recents repository, client
 * config, a provider wrapper for queries and deletes, and the listeners that drive syncing and
 * clearing. canUseWatchNext gates the jobs, and any provider exception sets providerFailed so
 * later calls back off. The sync listener and clearWatchNext share one subscription, so starting
 * either job cancels the one in flight. loginController is assigned from outside and must be set
 * before the sync listener's onBackground runs.
 */
package app.watchnext

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram
import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.recents.RecentsRepository
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import rx.Completable
import rx.Subscription
import rx.schedulers.Schedulers

class WatchNextManager(context: Context, dp: AppComponent.RestClientComponent) {

    val recentsManager: RecentsRepository = dp.getActiveProfile()
    val clientConfig: ClientConfig = dp.getClientConfig()
    lateinit var loginController: LoginController

    val provider = WatchNextProvider(context)
    val syncListener = WatchNextSyncListener(this)

    val loginListener = LoginStateListener(this)

    var subscription: Subscription? = null
    private var loaded = false
    /**
     * Once true, canUseWatchNext returns false, so later clears, deletes, updates and inserts are
     * skipped; nothing here resets it.
     */
    var providerFailed = false
    @JvmField var started = false

    /**
     * Example: a device on API 26 that is not a Fire TV and has had no provider failure gets true;
     * a device on API 25 or a Fire TV gets false.
     */
    fun canUseWatchNext(): Boolean =
            !providerFailed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppManager.getDeviceType() != DeviceType.FIRE_TV


    fun clearWatchNext() {
        if (!canUseWatchNext())
            return

        subscription?.unsubscribe()
        subscription = Completable.fromAction {
            logDebug("Deleting all watch next programs... Include hidden = true")
            // Ids are gathered while the cursor is open and deleted only after queryPrograms has
            // closed it, so rows are not removed mid-iteration.
            val idsToRemove = mutableListOf<Number>()

            // Hidden programs are included, so every row is collected
            provider.queryPrograms { cursor ->
                idsToRemove += WatchNextProgram.fromCursor(cursor).id
            }

            idsToRemove.forEach { provider.deleteProgram(it.toLong()) }
            logDebug("Deleted ${idsToRemove.size} programs. ")
        }
                .subscribeOn(Schedulers.io())
                .subscribe({ logDebug("All watch next data deleted.") }, { error: Throwable -> logError("Failed to delete watch next data. ", error) })
    }


    /**
     * Example: refType vod and contentId 42 give vod_42, the key stored as a program's internal
     * provider id and matched on the next sync.
     */
    fun ContentData.internalId(): String {
        return "${refType}_$contentId"
    }

    fun logDebug(message: String) {
        RemoteLogHub.instance.log("WatchNext", EventConstants.LogLevel.DEBUG, message)
    }

    internal fun logError(message: String, error: Throwable) {
        RemoteLogHub.instance.log("WatchNext", EventConstants.LogLevel.ERROR, "$message w/error: $error")
    }

    inner class WatchNextProvider(val context: Context) {

        /**
         * Checks canUseWatchNext on each call, so after one failed delete the rest of a batch is
         * skipped.
         */
        fun deleteProgram(id: Long) {
            if (!canUseWatchNext())
                return

            try {
                context.contentResolver.delete(ContentUris.withAppendedId(TvContractCompat.WatchNextPrograms.CONTENT_URI, id), null, null)
            } catch (exception: Exception) {
                providerFailed = true
            }
        }

        /**
         * Returns false only when the query threw or gave a null cursor; an empty result still
         * returns true without calling rowHandler, and use closes the cursor either way.
         */
        fun queryPrograms(rowHandler: (Cursor) -> Unit): Boolean {
            val cursor = try {
                context.contentResolver.query(TvContractCompat.WatchNextPrograms.CONTENT_URI, WatchNextColumns.PROJECTION, null, null, null, null)
            } catch (exception: Exception) {
                providerFailed = true
                logDebug("Watch Next query failed with exception: $exception")
                null
            }

            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        rowHandler(it)
                    } while (it.moveToNext())
                }
            } ?: return false

            return true
        }

    }
}
