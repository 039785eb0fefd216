/*
 * Run as a no-argument callback: wipes app data except Constants.CLEAR_EXCLUDE_PATHS,
 * re-initializes components when a core manager exists, then relaunches the target app.
 */
package com.symerex.client.connect.core.lmao

import android.app.Activity
import d.a.a.a.b.abtesting.LmaoLauncher as LmaoDeeplinkHandler
import app.content.AppUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.Constants

internal class ClearCacheAndRestart(
    private val launcher: LmaoDeeplinkHandler,
    private val activity: Activity
) : Function0<Unit> {

    override fun invoke() {
        AppUtils.clearAppDataExcept(activity.applicationContext, Constants.CLEAR_EXCLUDE_PATHS, true)
        // coreManager is used only as a presence check.
        AppManager.coreManager?.let { AppManager.initComponents() }
        launcher.launchTargetApp(activity)
    }
}
