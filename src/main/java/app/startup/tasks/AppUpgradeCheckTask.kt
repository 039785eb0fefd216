/*
 * Runs the startup upgrade check: UpgradeTracker first records launch and upgrade analytics, then
 * UpgradeCheckApi asks the server whether this build may run, and execute acts on the reply. A
 * "deny" reply shows a non-cancelable error alert. A reply with a URL and another non-"allow"
 * action opens the upgrade screen and waits for a local cancel broadcast. Anything else, including
 * a failed request, completes the task. UpgradeTracker calls must keep execute's order, because
 * logUpgrade sets the duration that logUpgradeDecision reports later.
 */
package app.startup.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.R
import app.alert.ErrorAlert.ErrorAlertBuilder
import d.a.a.a.b.analytics.Analytics
import app.content.AppExit
import app.content.AppInfo
import app.content.AppInfoProvider
import app.content.DeviceInfo
import app.content.Preferences as PreferenceStore
import app.content.dictionary.Dictionary
import app.deeplink2.DeepLinkUrls as PathHelper
import d.a.a.a.b.di.scheduler.IntentLauncher
import app.analytics.RemoteLogHub
import app.task.sequence.ContextTask
import app.track.model.StringUtils
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeFinishedEvent
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.rest.CoreAPI

/**
 * Checks with server for any upgrades available.
 */
class AppUpgradeCheckTask(
    context: Context,
    private val localBroadcastManager: androidx.localbroadcastmanager.content.LocalBroadcastManager,
    private val forceUpgradeManager: AppExit,
    private val clientDictionary: Dictionary,
    private val appNavigator: IntentLauncher,
    private val log: RemoteLogHub,
    private val upgradeApi: UpgradeCheckApi,
    private val upgradeLogger: UpgradeTracker
) : ContextTask(context) {

    /**
     * Set only when the upgrade screen is launched; onFinished unregisters it and clears it.
     */
    private var cancelReceiver: UpgradeCancelReceiver? = null

    /**
     * Never reports itself done in advance; completion comes only from taskComplete in execute's
     * callbacks or the cancel receiver, or from taskError in the dismiss listener.
     */
    override fun isCompleted() = false
    override fun execute() {

        // Runs before the version is stored below, so it still compares against the version saved
        // by the previous launch.
        upgradeLogger.logUpgrade()

        // An empty previous version means no version was saved yet, which is treated as a first
        // launch.
        if (StringUtils.isEmpty(upgradeLogger.previousVersion)) {
            upgradeLogger.logFirstLaunch()
        } else {
            upgradeLogger.previousTimesLaunched()
        }

        // The flag only picks which server endpoint is called; with it on, the product group is
        // sent as well.
        val upgradeSingle = if (FeatureFlags.enableMultiVid) {
            upgradeApi.fetchUpgradeCheck(true)
        } else {
            upgradeApi.fetchUpgradeCheck(false)
        }
        // The task stays open until one of these two lambdas, or a later alert or broadcast,
        // finishes it.
        upgradeSingle.subscribe({
            forceUpgradeManager.upgradeCheck = it
            // Stored on every successful reply, deny included; after a failed request it is not,
            // so the next launch sees a version change again.
            upgradeLogger.storeLaunchedVersion()

            // A null reply is not treated as a deny; it falls to the last branch and completes the
            // task.
            if (it?.action == "deny") {
                val message = it.message
                val errorMessage = if (!StringUtils.hasText(message)) {
                    // no message from the server: use the default one
                    clientDictionary.translate(R.string.device_not_supported)
                } else {
                    message
                }
                ErrorAlertBuilder(ErrorType.GENERIC_ERROR).apply {
                    titleId = R.string.error
                    this.message = errorMessage
                    analyticsCategory = "NONE"
                    setCancelable(false)
                    // Dismissing this alert ends the task with an error rather than completing it.
                    dismissListener2 = UpgradeDismissListener(this@AppUpgradeCheckTask)
                    actionListener = AppCheckFailedListener(this@AppUpgradeCheckTask)
                }.showWithoutActivity()

            } else if (it != null && !StringUtils.isEmpty(it.action) && !StringUtils.isEmpty(it.url) && "allow" != it.action) {
                // an upgrade is offered: the task completes once the upgrade screen is cancelled
                cancelReceiver = UpgradeCancelReceiver()

                // Registered before the upgrade screen opens, so a cancel sent from that screen
                // reaches the receiver.
                val cancelledIntentFilter = IntentFilter("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED")
                localBroadcastManager.registerReceiver(cancelReceiver!!, cancelledIntentFilter)

                upgradeLogger.logUpgradeDecision("Yes", true)

                val upgradeIntent = StringBuilder().append(PathHelper.baseUrl())
                    .append(PathHelper.appContext.getString(R.string.path_upgrade))
                    .append("?")
                    .append("isDeepLink=false")
                    .toString()
                appNavigator.launchScreen(upgradeIntent, null, 1, Intent())
            } else {
                upgradeLogger.logUpgradeDecision("No", false)
                // Reached for an "allow" action, a reply without an action or URL, or a null
                // reply.
                taskComplete()
            }
        }) {
            // Fails open: the error is logged remotely and startup continues as if no upgrade were
            // required.
            val str = "App check failed with error $it Failing Open...."
            log.log("AppVersionCheck", EventConstants.LogLevel.ERROR, str)
            taskComplete()
        }
    }

    /**
     * The receiver is unregistered only when one was set and is then cleared, so a repeat call
     * does nothing.
     */
    override fun onFinished() {
        cancelReceiver?.let {
            localBroadcastManager.unregisterReceiver(it)
        }
        cancelReceiver = null
    }

    /**
     * Inner so it can complete the enclosing task; any broadcast matching the registered filter
     * counts as a cancel.
     */
    private inner class UpgradeCancelReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            taskComplete()
        }
    }

    class UpgradeCheckApi(
        private val coreAPI: CoreAPI,
        private val appInfo: AppInfoProvider,
        private val deviceInfo: DeviceInfo
    ) {
        /**
         * Gathers app, locale and device details from the provider, which must be an AppInfo
         * because it is cast, and returns the chosen CoreAPI call's result for execute to
         * subscribe to.
         */
        fun fetchUpgradeCheck(checkVersionUpgrade: Boolean) = with (appInfo as AppInfo) {
            val appVersion = getAppVersion()
            val productGroup = context.getString(R.string.default_config_product_group)
            val deviceType = deviceInfo.getDeviceTypeName()
            val defaultValue = ""
            // Missing build values become empty strings, and all device strings are lowercased
            // before sending.
            val manufacturer = (Build.MANUFACTURER ?: defaultValue).toLowerCase()
            val brandName = (Build.BRAND ?: defaultValue).toLowerCase()
            // fall back to the manufacturer when there is no brand
            val brand = if (StringUtils.hasText(brandName)) brandName else manufacturer
            val osVersion = Build.VERSION.RELEASE.toLowerCase()
            val language = this@with.locale.language
            val upgradeCheck = if (checkVersionUpgrade) {
                coreAPI.checkForAppVersionUpgrade(
                    productGroup,
                    appVersion,
                    this@with.getLocaleString(),
                    deviceInfo.getModelName(),
                    osVersion,
                    "android",
                    deviceType,
                    manufacturer,
                    brand,
                    language
                )
            } else {
                coreAPI.checkForAppUpgrade(
                    appVersion,
                    this@with.getLocaleString(),
                    deviceInfo.getModelName(),
                    osVersion,
                    "android",
                    deviceType,
                    manufacturer,
                    brand,
                    language
                )
            }
            upgradeCheck
        }
    }

    /**
     * Keeps launch and upgrade bookkeeping in shared preferences. The last launched version is
     * read once at construction, so storeLaunchedVersion does not change previousVersion for this
     * instance.
     */
    class UpgradeTracker(
        private val sharedPrefsManager: PreferenceStore,
        private val log: RemoteLogHub,
        appInfo: AppInfoProvider
    ) {
        val currentVersion = (appInfo as AppInfo).getAppVersion()
        private var upgradeDuration = ""
        private val lastLaunchedVersion = sharedPrefsManager.preferences.getString("LAST_LAUNCHED_APP_VERSION",
            "UNKNOWN")
        /**
         * The "UNKNOWN" default marks a missing key and maps to an empty string; on a fresh
         * install this gives "" and triggers logFirstLaunch.
         */
        val previousVersion = if (lastLaunchedVersion == "UNKNOWN") "" else lastLaunchedVersion


        internal fun logUpgrade() {
            // Also true on a first launch, because the "UNKNOWN" default differs from the current
            // version.
            if (lastLaunchedVersion != currentVersion) {
                val upgradeStartTimeStamp = sharedPrefsManager.preferences.getLong("app_upgrade_start_timestamp", 0)
                val upgradeFinishedTimeStamp = sharedPrefsManager.preferences.getLong("app_upgrade_finish_timestamp", 0)
                val upgradeDiff = upgradeFinishedTimeStamp - upgradeStartTimeStamp
                // Whole seconds, truncated: start 1000000 and finish 1045500 give 45500 ms and
                // "45". A zero or negative difference gives "NA" and marks the upgrade as untimed.
                val upgradeMessageDuration = if (upgradeDiff > 0) (upgradeDiff / 1000).toString() else "NA"
                // Kept for logUpgradeDecision; it stays empty when the version did not change.
                upgradeDuration = upgradeMessageDuration
                logUpgradeStatus(currentVersion, previousVersion, upgradeMessageDuration, upgradeDiff > 0)

                // reset the upgrade timestamps back to 0
                sharedPrefsManager.editor.putLong("app_upgrade_finish_timestamp", 0).commit()
                // Both timestamps are cleared with synchronous commits, so a later launch does not
                // reuse them.
                sharedPrefsManager.editor.putLong("app_upgrade_start_timestamp", 0).commit()
            }
        }

        private fun logUpgradeStatus(currentVersion: String, previousVersion: String, duration: String, upgradeTimed: Boolean) {
            // With analytics off only a warning is logged, but the remote log's upgrade info and
            // the finished event below are still sent.
            if (!Analytics.analyticsEnabled) {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled")
            } else {
                val eventBuilder = Analytics.createEventBuilder("upgrade", "upgrade finished")
                Analytics.upgradeInfo.setDimension(43, currentVersion)
                Analytics.upgradeInfo.setDimension(107, previousVersion)
                Analytics.upgradeInfo.setMetric(20, duration)
                Analytics.commonInfo.apply(eventBuilder)
                Analytics.deviceInfo.apply(eventBuilder)
                Analytics.upgradeInfo.apply(eventBuilder)
                Analytics.tracker.send(eventBuilder.build())
            }
            log.upgradeInfo.update(currentVersion, previousVersion, duration, upgradeTimed)
            log.eventBus.events.onNext(AppUpgradeFinishedEvent())
        }

        internal fun logFirstLaunch() {
            log.appLaunchInfo.FirstLaunch = "yes"

            // The launch type is reported once and its key is removed afterwards, so any later
            // read falls back to "Unknown".
            val type = sharedPrefsManager.preferences.getString("app_launch_type", "Unknown")

            if (!Analytics.analyticsEnabled) {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled")
            } else {
                val eventBuilder = Analytics.createEventBuilder("System", "First App Started")
                    .setLabel(type)
                    .setCustomDimension(111, type)
                Analytics.commonInfo.apply(eventBuilder)
                Analytics.deviceInfo.apply(eventBuilder)
                Analytics.tracker.send(eventBuilder.build())
            }
            sharedPrefsManager.editor.remove("app_launch_type").commit()
        }

        internal fun previousTimesLaunched() {
            log.appLaunchInfo.FirstLaunch = "no"
        }

        fun storeLaunchedVersion() {
            sharedPrefsManager.editor.putString("LAST_LAUNCHED_APP_VERSION", currentVersion).commit()
        }

        internal fun logUpgradeDecision(userWantsUpgrade: String, upgrading: Boolean) {
            // Reuses the duration computed by logUpgrade, or an empty string if logUpgrade found
            // no version change.
            log.upgradeInfo.update(currentVersion, previousVersion, upgradeDuration, upgrading)
            Analytics.trackUpgradeConsent(userWantsUpgrade, currentVersion, previousVersion, upgradeDuration)
        }
    }
}
