/*
 * Takes an incoming intent whose URI path picks one of five actions: launch the target app, kill
 * this process, wipe local data and log out, log an A/B testing request, or show a toast about
 * file logs. Paths are compared with string resources. An intent without a URI is ignored, and any
 * other path is only logged. For the launch action, stored auth tokens are cleared first when the
 * intent carries the clear-auth extra set to true.
 */
package com.symerex.client.connect.mobile

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Process
import android.preference.PreferenceManager
import app.analytics.RemoteLogHub
import app.track.model.CollectionUtils
import app.di.AppComponent
import app.vending.db.PurchaseDatabase
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lmao.ClearCacheAndRestart
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.vending.VendingManager
import com.quadro.tv.platform.R
import d.a.a.a.b.abtesting.LmaoLauncher
import java.sql.SQLException

/**
 * Dummy activity that helps in receiving a deeplink to automatically log in & launch the app.
 */
class LmaoDeeplinkDummyActivity : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dataReceived = intent
        val deeplinkUri = dataReceived.data
        if (deeplinkUri != null) {
            // Clear stored auth keys only if requested by the caller
            val clearAuth = intent.getBooleanExtra(getString(R.string.key_clear_auth), false)
            val deeplinkData = deeplinkUri.path
            val lmaoLauncher = LmaoLauncher()
            // The guard lists the same five paths that the when below matches, so the when needs
            // no else branch. A path without text, or any other value, goes to the logging branch.
            if (CollectionUtils.hasText(deeplinkData) &&
                    (deeplinkData == getString(R.string.lmao_launch_target_app)
                            || deeplinkData == getString(R.string.lmao_kill_target_app)
                            || deeplinkData == getString(R.string.lmao_clear_target_app_cache)
                            || deeplinkData == getString(R.string.lmao_ab_testing)
                            || deeplinkData == getString(R.string.lmao_upload_logs))) {

                when {
                    deeplinkData == getString(R.string.lmao_launch_target_app) -> {
                        // Both branches launch the target app; the only difference is that the
                        // token store is cleared first.
                        if (clearAuth) {
                            // Clear the existing auth keys
                            (AppManager.appComponent as AppComponent.RestClientComponent).
                                    authController.configuration.authTokenStore.clear()
                            lmaoLauncher.launchTargetApp(this)
                        }
                        else
                            lmaoLauncher.launchTargetApp(this)
                    }
                    deeplinkData == getString(R.string.lmao_kill_target_app) -> {
                        RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.VERBOSE, "Killing application as it is launched from LMAO app")
                        // Killing the current process ends execution at once, so nothing after
                        // this call runs.
                        Process.killProcess(Process.myPid())
                    }
                    deeplinkData == getString(R.string.lmao_clear_target_app_cache) -> {
                        RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.VERBOSE, "Clearing app cache and killing application as it is launched from LMAO app")
                        // Broadcasts an intent whose action is the clear-cache resource string, so
                        // any registered receivers can react to the wipe.
                        val clearCacheIntent = Intent()
                        clearCacheIntent.action = getString(R.string.lmao_clear_target_app_cache)
                        sendBroadcast(clearCacheIntent)
                        // delete the app's internal files
                        val dirFiles = applicationContext.filesDir.listFiles()
                        dirFiles.forEach { it.delete() }
                        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().clear().apply()
                        // delete the cached vending data
                        VendingManager.getInstance()
                        // Creates the shared purchase database instance if none exists, so the
                        // wipe also works when vending has not opened it yet.
                        if (PurchaseDatabase.instance == null) {
                            PurchaseDatabase.instance = PurchaseDatabase(applicationContext)
                        }
                        val purchaseDatabase = PurchaseDatabase.instance!!
                        try {
                            purchaseDatabase.openDatabase()
                            // All six deletes run in one transaction, and the where clause "1"
                            // matches every row, so each table is emptied. If one delete throws,
                            // setTransactionSuccessful is skipped, and endTransaction in the
                            // finally block rolls back every delete.
                            purchaseDatabase.database.beginTransaction()
                            purchaseDatabase.database.delete("offer", "1", null)
                            purchaseDatabase.database.delete("purchase", "1", null)
                            purchaseDatabase.database.delete("purchase_content", "1", null)
                            purchaseDatabase.database.delete("purchase_mhd", "1", null)
                            purchaseDatabase.database.delete("purchase_expired_trial", "1", null)
                            purchaseDatabase.database.delete("response", "1", null)
                            purchaseDatabase.database.setTransactionSuccessful()
                        } catch (e: SQLException) {
                            PurchaseDatabase.logger.error(e.message)
                        } catch (e: SQLiteException) {
                            PurchaseDatabase.logger.error(e.message)
                        } finally {
                            purchaseDatabase.database.endTransaction()
                        }
                        // The helper is closed only after the transaction has ended, since ending
                        // it needs the open database.
                        purchaseDatabase.helper.close()
                        // Logout receives a ClearCacheAndRestart built from the launcher and this
                        // activity.
                        RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.DEBUG, "Log user out")
                        (AppManager.appComponent as AppComponent.RestClientComponent).
                            loginController.logUserOut(ClearCacheAndRestart(lmaoLauncher, this))
                    }
                    deeplinkData == getString(R.string.lmao_ab_testing) -> {
                        RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.VERBOSE, "A/B testing of application from LMAO app")
                    }
                    deeplinkData == getString(R.string.lmao_upload_logs) -> {
                        // File logging is not available, so only show a warning
                        ToastHelper.showToast(this, "File logs disabled! Set ConfigureLog4J.ENABLE_FILE to TRUE", ToastHelper.Duration.LONG)
                    }
                }
            } else {
                // Unrecognised paths are only logged together with the full URI; no action runs.
                RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.DEBUG, "Invalid deeplinking URL: $deeplinkUri")
            }
            // Consume the deeplink intent
            intent = null
        }
    }
}
