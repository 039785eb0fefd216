/*
 * Decides when the app counts as foreground or background from activity lifecycle callbacks, and
 * drives the startup task sequence from that. ActivityTracker receives the callbacks. The first
 * lifecycle-enabled activity created or resumed while the state is BACKGROUND calls
 * handleForeground, which manages the session, notifies listeners and calls startSequence.
 * startSequence builds the startup tasks and runs them on the io scheduler, then observes the
 * sequence result on the main thread to send an "App Started" analytics event or show an error
 * dialog. Stopping the current activity flips the state back to BACKGROUND, cancels both
 * subscriptions and notifies listeners; an expired session instead relaunches the startup activity
 * in a cleared task.
 */
package com.symerex.client.connect.core.lifecycle

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.R
import app.alert.ErrorAlert
import d.a.a.a.b.analytics.Analytics
import app.track.model.StringUtils
import app.deeplink2.DeepLinkUrls
import d.a.a.a.b.di.scheduler.ActivityNavigator
import d.a.a.a.b.di.scheduler.SchedulerProvider
import app.error.ErrorAlert.Builder as DialogBuilder
import app.error.code.ErrorCodeBuilder
import app.analytics.Analytics as CountlyManager
import app.analytics.RemoteLogHub as MobiLog
import d.a.a.a.b.d.nielsen.NielsenHandler as NielsenProxy
import app.offers.PurchaseManager
import app.session.AppLifecycleTags
import app.session.LifecycleListener
import app.session.LifecycleRetryListener
import app.session.LifecycleSkipChecker
import app.session.SequenceStartAction as SequenceCompleteAction
import app.session.SequenceErrorAction
import app.session.SessionManager
import app.profiling.beginSection as beginStartupTrace
import app.startup.sequence.builder.DefaultSequenceBuilder
import app.task.sequence.SequenceBuilder
import app.startup.tasks.ActivityCheckTask
import app.startup.tasks.ActivitySetupTask
import app.startup.tasks.AnalyticsInitTask
import app.startup.tasks.AppUpgradeCheckTask
import app.startup.tasks.AdvertisingIdTask as ApplicationContextTask
import app.startup.tasks.AuthBroadcastTask
import app.startup.tasks.AuthLoggingTask
import app.startup.tasks.ClientConfigTask
import app.startup.tasks.NoOpTask as ContentSetupTask
import app.startup.tasks.GeoFenceCheckTask as ContextOnlyTask
import app.startup.tasks.DeviceInfoTask
import app.startup.tasks.DictionaryLoadTask
import app.startup.tasks.InitializationTask
import app.startup.tasks.IpCheckTask
import app.startup.tasks.NetworkWaitTask
import app.startup.tasks.RemoteLoggingTask
import app.startup.tasks.SubscriptionRefreshTask
import app.startup.tasks.VendingUpdateTask
import app.content.ContentListener
import app.content.FilterManager
import app.content.AppExit as ForceUpgradeManager
import app.content.Preferences as SharedPrefsManager
import app.content.MediaSupport as SupportedMediaUtil
import app.vid.settings.VidInfoManager as VidManager
import app.vid.settings.VidSelectionTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.media.adobe.AdobeAnalyticsProxy
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.rest.diagnosticCode
import com.symerex.client.util.NetworkUtil
import com.symerex.client.vending.VendingManager
import rx.Subscription
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Holds the shared visibility state, listeners and startup subscriptions that the inner
 * ActivityTracker and CloseAppReceiver read and change.
 */
class AppLifecycle(
    @JvmField val startupSequence: AppStartupSequence,
    private val appLauncher: LifecycleSkipChecker,
    private val countly: CountlyManager,
    private val sessionManager: SessionManager,
    private val localBroadcastManager: LocalBroadcastManager,
    private val schedulerProvider: SchedulerProvider
) {

    /**
     * An inner-class instance, so its callbacks change this object's state and listeners directly.
     */
    @JvmField
    val activityTracker = ActivityTracker()
    /**
     * A concurrent queue lets listeners be added or removed while forEach iterates over it. The
     * same listener added twice is notified twice.
     */
    private val listeners = ConcurrentLinkedQueue<LifecycleListener>()
    /**
     * Starts as BACKGROUND so the first lifecycle-enabled activity always goes through
     * handleForeground.
     */
    @JvmField var state = State.BACKGROUND
    /**
     * Set to true once an excluded activity is created and never reset in this class; after that,
     * shouldRedirectToSplash is always false.
     */
    private var lifecycleBypassed = false
    /**
     * Null when no enabled activity has resumed yet or the resumed one has been garbage-collected.
     */
    val currentActivity: Activity?
        get() = activityTracker.currentActivity?.get()
    /**
     * The main-thread subscription to the sequence result; it is cancelled and cleared when the
     * app goes to the background.
     */
    private var startupSubscription: Subscription? = null
    private val closeAppReceiver = CloseAppReceiver()

    val isInitialized: Boolean
        get() = startupSequence.state == AppStartupSequence.SequenceState.INITIALIZED

    /**
     * Separates the very first foreground, which registers the close receiver and notifies
     * listeners with true, from later ones.
     */
    private var firstForeground = true

    enum class State { BACKGROUND, FOREGROUND }

    /**
     * Returns the queue's Boolean result.
     */
    fun addListener(listener: LifecycleListener) = listeners.add(listener)

    fun removeListener(listener: LifecycleListener) = listeners.remove(listener)

    /**
     * Adds the listener and, when the app is already in the foreground, calls its onForeground at
     * once, as a later foreground would.
     */
    fun registerAndTrigger(listener: LifecycleListener) {
        addListener(listener)
        if (state == State.FOREGROUND) {
            // Passes false as the first argument, the same as the non-first foreground path in
            // handleForeground.
            listener.onForeground(false, isInitialized)
        }
    }

    /**
     * An already INITIALIZED sequence keeps that state, so isInitialized stays true while the
     * tasks run again; any other state becomes INITIALIZING.
     */
    fun startSequence(activity: Activity) {
        if (startupSequence.state != AppStartupSequence.SequenceState.INITIALIZED) {
            startupSequence.state = AppStartupSequence.SequenceState.INITIALIZING
        }
        beginStartupTrace()

        val context = AppManager.getContext()
        val component = AppManager.getAppComponent()
        val clientConfig = component.clientConfig
        val dictionary = component.clientDictionary
        val loginController = component.loginController
        val authController = loginController.authController
        val profileManager = component.profileManager
        val deviceInfo = component.clientSession
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        // Used only by the upgrade check task below.
        val coreApi = component.restConnector.getCoreServices(context)

        // Foreground startup tasks, followed by the tasks that run once they are done
        val builder: SequenceBuilder = DefaultSequenceBuilder()
        // The tasks are passed in this order; AppUpgradeCheckTask and VidSelectionTask each get
        // their own ActivityNavigator for the given activity.
        builder.addTasks(
            NetworkWaitTask(context, NetworkManager.getInstance()),
            AuthBroadcastTask(context, authController, broadcastManager),
            AuthLoggingTask(context, authController, MobiLog.getLog()),
            AppUpgradeCheckTask(
                context,
                broadcastManager,
                ForceUpgradeManager.getInstance(),
                dictionary,
                ActivityNavigator(activity),
                MobiLog.getLog(),
                AppUpgradeCheckTask.UpgradeCheckApi(coreApi, AppManager.getAppInfo(), deviceInfo),
                AppUpgradeCheckTask.UpgradeTracker(SharedPrefsManager.getInstance(), MobiLog.getLog(), AppManager.getAppInfo())
            ),
            VidSelectionTask(activity, broadcastManager, ActivityNavigator(activity), VidManager.getInstance()),
            InitializationTask(context),
            ClientConfigTask(context, clientConfig),
            RemoteLoggingTask(context, RemoteLoggingManager),
            DictionaryLoadTask(dictionary, broadcastManager, context),
            DeviceRegistration(
                component.deviceManager,
                loginController,
                DeviceRegistration.SequenceType.FOREGROUND,
                context
            ),
            VendingUpdateTask(VendingManager.getInstance(), dictionary, context),
            DeviceInfoTask(activity, deviceInfo),
            ForegroundRestoreLoggedInStateTask(context, loginController, profileManager),
            IpCheckTask(
                AppManager.getAppComponent().ipChecker,
                AppManager.getAppComponent().profileManager,
                activity.applicationContext
            ),
            ContextOnlyTask(context),
            SubscriptionRefreshTask(VendingManager.getInstance(), loginController, context),
            ApplicationContextTask(activity.applicationContext)
        )
        // This second batch is added with addNextTasks and receives the activity for its check and
        // setup tasks.
        builder.addNextTasks(
            ContentSetupTask(context),
            ActivityCheckTask(activity),
            ActivitySetupTask(activity),
            AnalyticsInitTask(
                FilterManager.getInstance(),
                SupportedMediaUtil.getInstance(),
                NielsenProxy.getInstance(),
                clientConfig,
                AdobeAnalyticsProxy,
                context
            )
        )
        builder.addNextTaskList(emptyList())
        // The built sequence runs on the io scheduler and reports on the main thread to actions
        // that receive startupSequence. The subscription is stored on startupSequence so that
        // resetSubscription can cancel it.
        startupSequence.subscription = builder.build()
                .toCompletable()
                .subscribeOn(startupSequence.schedulerProvider.ioScheduler())
                .observeOn(startupSequence.schedulerProvider.mainThreadScheduler())
                .subscribe(SequenceCompleteAction(startupSequence), SequenceErrorAction(startupSequence))

        // A separate observer of the sequence outcome: success sends the analytics event, and
        // failure logs the error and shows a dialog.
        startupSubscription = startupSequence.getSequence()
                .observeOn(schedulerProvider.mainThreadScheduler())
                .subscribe({
                    val title = activity.getString(R.string.app_name)
                    // Derives the launch source. A null intent gives "", an intent with the
                    // launcher category gives "Home", and anything else gives its data URI string
                    // or "". For example, a tap on the app icon yields "Home", which then tags the
                    // event through set("&cm", "App Icon").
                    val uriStr = with(activity.intent) {
                        when {
                            this == null -> ""
                            hasCategory(Intent.CATEGORY_LAUNCHER) -> "Home"
                            else -> data?.toString() ?: ""
                        }
                    }
                    // With analytics disabled, only a warning is logged and no event is built.
                    if (!Analytics.analyticsEnabled) {
                        MobiLog.getLog().log("a", LogLevel.WARN, "Analytics not enabled")
                    } else {
                        Analytics.createEventBuilder("System", "App Started")
                            .setLabel(title).run {
                                when {
                                    StringUtils.hasText(uriStr) && uriStr == "Home" -> set("&cm", "App Icon")
                                    // Only a URI containing utm_medium has its campaign parameters
                                    // copied onto the event; other URIs add nothing.
                                    StringUtils.hasText(uriStr) && uriStr.contains("utm_medium") -> setCampaignParamsFromUrl(uriStr)
                                }
                                // The device, content and common info are added after the label
                                // and campaign data, then the event is built and sent.
                                Analytics.deviceInfo.apply(this)
                                Analytics.contentInfo.apply(this)
                                Analytics.commonInfo.apply(this)
                                build()
                            }.run {
                                Analytics.tracker.send(this)
                            }
                    }
                }) { ex: Throwable? ->
                    MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.ERROR, "Startup sequence error: $ex")
                    // Logs the stack trace only when a Throwable was actually passed.
                    ex?.let {
                        MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.ERROR, StringUtils.getStackTrace(it))
                    }
                    // With a connection, the failure is shown as a fatal alert that cannot be
                    // cancelled and has only a Close button.
                    if (NetworkUtil.isConnected(currentActivity)) {
                        // The extra text is a "NET" error code built from diagnosticCode's status.
                        // For example, a status of 503 gives code 503; if diagnosticCode yields
                        // null, errorCode is null.
                        val errorCode = ex?.let {
                            diagnosticCode(it)?.toInt()
                                    ?.let { status ->
                                        ErrorCodeBuilder("NET")
                                                .apply {
                                                    code = status
                                                    withError(it)
                                                }
                                                .build()
                                    }
                        }
                        ErrorAlert.ErrorAlertBuilder(ex)
                            .setExtraText(errorCode)
                            .apply {
                                fatal = true
                                cancelable = false
                                positiveButtonTextId = R.string.close
                                cause = ex
                            }
                            .showWithoutActivity()
                    } else {
                        // Without a connection, the code is always 1 whatever the error was.
                        val errorCode = ex?.let {
                            ErrorCodeBuilder("NET")
                                    .apply {
                                        code = 1
                                        withError(it)
                                    }
                                    .build()
                        }
                        // A no-network dialog whose retry listener is bound to this AppLifecycle.
                        DialogBuilder("Show network error dialog")
                                .apply {
                                    titleId = R.string.no_network_error_title
                                    messageId = R.string.no_network_error_message
                                }
                                .setTitle(errorCode)
                                .apply {
                                    setRetryListener(LifecycleRetryListener(this@AppLifecycle))
                                    cause = ex
                                }
                                .showWithoutActivity()
                    }
                }
    }

    /**
     * An activity is excluded when it implements ContentListener or its simple class name is
     * exactly DisplayLeakActivity.
     */
    fun isExcludedActivity(activity: Activity) =
        activity is ContentListener || "DisplayLeakActivity" == activity.javaClass.simpleName

    /**
     * Does nothing for a null activity. It finishes every tracked activity and sets the state to
     * BACKGROUND, so the next enabled activity runs handleForeground again.
     */
    fun relaunchApp(activity: Activity?, dataUri: Uri?) {
        activity?.run {
            activityTracker.finishTrackedActivities()
            state = State.BACKGROUND

            val intent = Intent(Intent.ACTION_MAIN)
                    .apply {
                        // TV devices use the leanback launcher category; other devices use the
                        // launcher and default categories.
                        if (appLauncher.deviceInfo.isTv()) {
                            addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                        } else {
                            addCategory(Intent.CATEGORY_LAUNCHER)
                            addCategory(Intent.CATEGORY_DEFAULT)
                        }

                        dataUri?.let {
                            // On mobile the deep link travels as the "deep_link_url" string extra;
                            // otherwise it is set as the intent data.
                            if (AppManager.isMobile()) {
                                putExtra("deep_link_url", it.toString())
                            } else {
                                data = it
                            }
                        }

                        // CLEAR_TASK combined with NEW_TASK removes the existing task before the
                        // startup activity starts.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        // The target class name comes from a string resource, paired with this
                        // app's package.
                        component = ComponentName(packageName, this@run.getString(R.string.startup_activity))
                    }
            finish()
            startActivity(intent)
            // Cancels the stored sequence subscription after the new task is started.
            startupSequence.resetSubscription()
        }
    }

    /**
     * True only when no excluded activity has been seen, startup is not INITIALIZED, and this
     * activity is not excluded.
     */
    fun shouldRedirectToSplash(activity: Activity) =
        !lifecycleBypassed && !isInitialized && !isExcludedActivity(activity)

    /**
     * Handles three cases: the first foreground, a later foreground with an expired session after
     * initialization, and any other later foreground.
     */
    private fun handleForeground(activity: Activity) {
        MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, "App Foregrounded. Deeplink?: ${activity.intent?.data}")
        state = State.FOREGROUND
        if (firstForeground) {
            firstForeground = false
            sessionManager.startNewSession()
            // Because of the firstForeground gate, the close-app receiver is registered only once
            // for this instance.
            localBroadcastManager.registerReceiver(closeAppReceiver, IntentFilter("com.symerex.mobiconnect.CLOSE_APP"))
            listeners.forEach { it.onForeground(true, isInitialized) }
        } else if (isInitialized && sessionManager.isSessionExpired) {
            MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, "App Ready for new session.")
            sessionManager.startNewSession()
            startupSequence.reset()
            (activity.intent?.data).let { uri ->
                if (DeepLinkUrls.isDeepLink(uri)) {
                    relaunchApp(activity, uri)
                } else {
                    relaunchApp(activity, null)
                }
            }
            return
        } else {
            // Later foregrounds tell listeners false for the first-foreground flag.
            listeners.forEach { it.onForeground(false, isInitialized) }
        }
        // Reached on first and ordinary foregrounds, even when already initialized, so the startup
        // tasks run again.
        startSequence(activity)
    }

    /**
     * Tracks activities for finishing and decides foreground or background transitions from their
     * callbacks.
     */
    inner class ActivityTracker :
        Application.ActivityLifecycleCallbacks {

        /**
         * Weak, so a tracked activity does not keep a finished activity in memory.
         */
        var currentActivity: WeakReference<Activity>? = null
        /**
         * Entries are added only in onActivityCreated for enabled activities and removed only by
         * finishTrackedActivities, so destroyed activities remain as cleared references until
         * then.
         */
        val activities = LinkedList<WeakReference<Activity>>()

        fun finishTrackedActivities() {
            activities.forEach { it.get()?.finish() }
            activities.clear()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            // The bypass flag is set before the redirect check, so an excluded activity is never
            // itself redirected.
            logActivityState("Activity Created", activity)
            if (isExcludedActivity(activity)) {
                lifecycleBypassed = true
            }

            if (shouldRedirectToSplash(activity)) {
                MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, "Startup Sequence has not been completed. Throwing user to Splash Screen.")
                // finish returns Unit, and run is used only to read the intent's data URI, which
                // is logged and returned.
                val uri = activity.finish().run {
                    activity.intent?.data?.let {
                        MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.DEBUG, "Redirect to Splash Screen. URI = $it")
                        it
                    }
                }
                // Sends the launch, with any deep link, through the startup activity and skips
                // tracking this activity.
                relaunchApp(activity, uri)
                return
            }

            // Only enabled activities are tracked and can trigger the foreground.
            if (appLauncher.isLifecycleEnabled(activity)) {

                activities.add(WeakReference(activity))
                if (state == State.BACKGROUND) {
                    handleForeground(activity)
                }
            } else {
                logLifecycleBypass(activity)
            }
            logLifecycleState()
        }

        /**
         * Only logs; the activity stays in the tracked list.
         */
        override fun onActivityDestroyed(activity: Activity) =

            logActivityState("Activity Destroyed", activity)

        override fun onActivityPaused(activity: Activity) {

            logActivityState("Activity Paused", activity)
            if (!appLauncher.isLifecycleEnabled(activity)) {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {

            logActivityState("Activity Resumed", activity)
            if (appLauncher.isLifecycleEnabled(activity)) {
                // The resumed activity becomes current, and the purchase manager gets it before
                // any foreground handling.
                currentActivity = WeakReference(activity)
                PurchaseManager.getInstance().setActivity(activity)
                if (state == State.BACKGROUND) {
                    handleForeground(activity)
                }
                logLifecycleState()
            } else {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) =

            MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.VERBOSE, "Activity SaveInstanceState: $activity $bundle")

        override fun onActivityStarted(activity: Activity) {

            logActivityState("Activity Started", activity)
            if (appLauncher.isLifecycleEnabled(activity)) {
                // Countly start and stop are reported only for enabled activities.
                countly.onStart2(activity)
            } else {
                logLifecycleBypass(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {

            logActivityState("Activity Stopped", activity)
            if (appLauncher.isLifecycleEnabled(activity)) {

                countly.onStop2()
                // Only the stop of the current activity means background. For example, when A
                // opens B, B resumes before A stops, so currentActivity is already B when A stops
                // and nothing changes.
                currentActivity?.takeIf { it.get() === activity }
                        ?.run {
                            MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, "App Backgrounded")
                            state = State.BACKGROUND
                            // Cancels both the task run and the result observer, so no startup
                            // result or dialog arrives while the app is backgrounded.
                            startupSequence.resetSubscription()
                            startupSubscription?.run { unsubscribe() }
                            startupSubscription = null
                            listeners.forEach { it.onBackground(isInitialized) }
                        }
                logLifecycleState()
            } else {
                logLifecycleBypass(activity)
            }
        }
    }

    /**
     * Receives the CLOSE_APP local broadcast registered on the first foreground.
     */
    inner class CloseAppReceiver : BroadcastReceiver() {

        /**
         * Finishes the tracked activities but leaves the state unchanged; the later stop callback
         * of the current activity moves the state to background.
         */
        override fun onReceive(context: Context, intent: Intent) = activityTracker.finishTrackedActivities()
    }

    /**
     * Logs the callback name together with the startup and visibility states, for tracing
     * transitions.
     */
    private fun logActivityState(tag: String, activity: Activity) =

        MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, "$tag activity: ${activity.localClassName}" +
            " startup state: ${startupSequence.state.name}" +
            " visibility state: ${state.name}")

    /**
     * Logs just the startup and visibility states after a transition decision.
     */
    private fun logLifecycleState() =

        MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, " startup state: ${startupSequence.state.name}" +
            " visibility state: ${state.name}")

    /**
     * Logs activities that isLifecycleEnabled rejects, which therefore never change the state.
     */
    private fun logLifecycleBypass(activity: Activity) =

        MobiLog.getLog().log(AppLifecycleTags.TAG, LogLevel.INFO, "Activity bypasses lifecycle: ${activity.localClassName}")


}
