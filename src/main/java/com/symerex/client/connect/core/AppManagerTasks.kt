/*
 * Runs the app's startup work as small AppTask subclasses, which an outside startup sequence
 * combines with SequentialTaskGroup and ParallelTaskGroup. Parallel groups run their children on
 * the shared executor and wait for all of them to finish. Each task reaches the Application
 * through getAppManager and mostly wires up singletons: the DI component, logging, crash
 * reporting, lifecycle listeners, broadcast receivers, RxJava scheduler hooks and the vending
 * manager. Many tasks read AppManager.component, so the order in which the groups run matters.
 * With the multi-VID flag on, VidGatedTask subclasses skip their work until a VID is chosen, and
 * VidSelectedTask then repeats that work when the selection arrives.
 */
package com.symerex.client.connect.core

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.base.AppServices
import app.base.AppStrings
import app.base.SubscriptionChangeAction
import d.a.a.a.b.analytics.Analytics
import app.content.MemoryStats
import app.content.Preferences as PreferenceStore
import app.content.ServerConfig
import app.ui.fps.FpsMonitor
import app.deeplink2.DeepLinkUrls
import app.device.session.SessionState
import app.di.AppComponent
import app.di.AppConfig
import app.di.AppContextHolder
import app.di.AppServices as DiAppServices
import app.di.CredentialsProviders
import app.di.ModuleConfig
import app.di.RetryConfig
import d.a.a.a.b.di.scheduler.RxSchedulers
import app.logging.android.LogConfig
import app.analytics.Analytics as LogTracker
import app.analytics.RemoteLogHub
import app.offers.AvailableOffersSource
import app.offers.PurchaseManager
import app.base.overrides.Overrides
import app.session.LifecycleListener
import app.session.LifecycleSkipChecker
import app.session.SessionManager
import app.profiling.startProfiling
import app.base.startup.sequence.TaskElementProvider
import app.startup.tasks.ForceLoginMonitor
import app.vid.settings.VidInfoManager
import app.player.PlayerFactory as MediaEngine
import app.track.model.StringUtils
import app.subscribe.NumberedThreadFactory
import app.vending.PeriodicRefresher
import app.vending.VendingController
import app.vending.VendingService
import app.offer.model.OfferProviderRegistry
import app.offer.vending.NoOpVendingStore
import com.facebook.stetho.Stetho
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.auth.IdmPlugin
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.dependency.RestConnectorModule
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.CrashlyticsAppender
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.log.event.browse.VidSelectedEvent
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.mobiidm.MobiIdmPlugin
import com.symerex.client.connect.core.rest.retry.RetryOptionUIHandler
import com.symerex.client.connect.core.util.BuildKonfig
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.mobile.MobileAppManager
import com.symerex.client.connect.mobile.login.promptForUserCredentials
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor
import com.symerex.client.util.ServerClock
import com.symerex.client.vending.VendingManager
import app.content.util.ContentUtils
import okhttp3.logging.HttpLoggingInterceptor
import org.apache.log4j.Level
import rx.plugins.RxJavaSchedulersHook
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object AppManagerTasks {

    /**
     * Fixed pool with one thread per available processor, shared by every ParallelTaskGroup; its
     * threads come from NumberedThreadFactory created with the "AppMgr" argument.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors(),
        NumberedThreadFactory("AppMgr")
    )

    /**
     * Base class for app initialization tasks; each run is reported to the profiler.
     */
    abstract class AppTask {
        val tag: String = ""

        abstract fun perform()

        // Callers use this instead of perform, so every task calls startProfiling with its tag and
        // the "appmanager" category before its work runs. That includes each group and each child
        // inside a group.
        fun execute() {
            startProfiling(tag, "appmanager")
            perform()
        }

        // Casts the shared application context, so it throws ClassCastException if
        // AppManager.appContext holds anything other than an AppManager.
        fun getAppManager(): AppManager {
            return AppManager.appContext as AppManager
        }
    }
    class InitAppComponents : AppTask() {
        override fun perform() {
            val appServices1: DiAppServices = DiAppServices(getAppManager())

            // Kept as lambdas so the IDM plugin and the credentials prompt are only built when the
            // DI graph calls them, not while this task runs.
            val idmPlugin: () -> IdmPlugin = { MobiIdmPlugin(AppManager.appContext) }

            // Prompts only when AppManager.getCurrentActivity returns an activity; otherwise the
            // provider yields null. The cast requires the application to be a MobileAppManager.
            val credentialsPlugin: () -> AuthenticationInfo? = {
                val appManager = getAppManager() as MobileAppManager
                val activity = AppManager.getCurrentActivity()
                if (activity != null) promptForUserCredentials(appManager, activity) else null
            }

            val credentialsProviders1: CredentialsProviders =
                CredentialsProviders(idmPlugin, credentialsPlugin)
            // The builder takes the application services, the credentials providers and a retry
            // config as its modules before the component is created from it.
            val builder1 = AppComponent.ComponentBuilder(null)
            builder1.appModule = appServices1
            builder1.deviceModule = credentialsProviders1
            builder1.dataModule = RetryConfig()
            val componentFactory1: AppComponent = AppComponent(builder1, null)
            // The rest-client subcomponent is built from the parent with the application context,
            // a RestConnectorModule and fresh AppConfig and ModuleConfig objects.
            val component1: AppComponent.RestClientComponent = componentFactory1.RestClientComponent(
                AppContextHolder(getAppManager()),
                RestConnectorModule(null),
                AppConfig(),
                ModuleConfig(), null
            )
            AppManager.componentFactory = componentFactory1
            // Stores the factory, then hands the subcomponent to AppManager together with an
            // AppServices wrapping it.
            AppManager.setComponents(component1, AppServices(component1))
        }
    }
    class SessionStartTask : AppTask() {
        override fun perform() {
            SessionManager.getInstance().startNewSession()
        }
    }

    /**
     * Requests the config resolver so that it is created during startup.
     */
    class ComponentsStartTask : AppTask() {
        override fun perform() {
            AppManager.component.getClientConfig()
        }
    }

    class BuildKonfigTask : AppTask() {
        override fun perform() {
            // The value is not used here; CrashReportingTask calls the same getter again to fill a
            // crash key.
            BuildKonfig.getBuildUser()
        }
    }

    class RemoteLoggingSetupTask : AppTask() {
        override fun perform() {
            // Touches the manager and its stored config so both are loaded early.
            val manager = RemoteLoggingManager
        }
    }

    class FeatureFlagsLoadTask : AppTask() {
        override fun perform() {
            // Reads the bundled feature_flags.json asset as UTF-8. A missing asset
            // (FileNotFoundException is an IOException) or a null AssetManager both yield "{}", so
            // configJson becomes an empty JsonObject rather than null.
            val flagsJson = try {
                getAppManager().assets
                    .takeIf { it != null }
                    ?.open("feature_flags.json", AssetManager.ACCESS_BUFFER)
                    ?.bufferedReader(Charsets.UTF_8)
                    ?.use { it.readText() }
                    ?: "{}"
            } catch (e: IOException) {
                "{}"
            }
            ContentUtils.configJson = Gson().fromJson(flagsJson, JsonObject::class.java)
        }
    }

    class AppLifecycleTask : AppTask(){
        override fun perform(){
            val taskSequence = AppStartupSequence(TaskElementProvider(), RxSchedulers())

            AppManager.appLifecycle = AppLifecycle(
                taskSequence,
                LifecycleSkipChecker(AppManager.component.getClientSession()),
                LogTracker,
                SessionManager.getInstance(),
                LocalBroadcastManager.getInstance(getAppManager()),
                RxSchedulers()
            )

            // The listener pairs each foreground with a background. Foreground registers the
            // NetworkManager receiver and starts the server clock. Background undoes both,
            // disables the IP checker and drops the force-login listener.
            AppManager.appLifecycle.addListener(object : LifecycleListener {
                override fun onBackground(flag: Boolean) {
                    val networkManager = NetworkManager.getInstance()
                    val context: Context? = getAppManager()
                    RemoteLogHub.getInstance().log(
                        NetworkManager.TAG,
                        EventConstants.LogLevel.DEBUG,
                        "unregisterReceiver() - {}" + context
                    )
                    if (context != null) {
                        try {
                            // Android throws IllegalArgumentException when unregistering a
                            // receiver that is not registered, for example on a background without
                            // a matching registration; that case is only logged.
                            context.unregisterReceiver(networkManager)
                        } catch (e: IllegalArgumentException) {
                            RemoteLogHub.getInstance().log(
                                NetworkManager.TAG,
                                EventConstants.LogLevel.DEBUG,
                                "NetworkManager is already unregistered"
                            )
                        }
                    }
                    ServerClock.getInstance().stop()

                    val keepAliveService = AppManager.component.getIpChecker()
                    keepAliveService.disable()
                    // Clearing ForceLoginMonitor.listener after unregistering means a second
                    // background event finds null and does not unregister again.
                    val listener = ForceLoginMonitor.listener
                    if (listener != null) {
                        AppManager.component.getLoginController().unregisterListener(listener)
                        ForceLoginMonitor.listener = null
                    }
                }
                override fun onForeground(flag: Boolean, secondFlag: Boolean) {
                    val networkManager = NetworkManager.getInstance()
                    val context: Context? = getAppManager()
                    RemoteLogHub.getInstance().log(
                        NetworkManager.TAG,
                        EventConstants.LogLevel.DEBUG,
                        "registerReceiver() - {}" + context
                    )
                    if (context != null) {
                        // Connectivity and airplane-mode broadcasts reach NetworkManager only
                        // between a foreground and the next background, since onBackground
                        // unregisters it.
                        val filter = IntentFilter()
                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                        filter.addAction("android.intent.action.AIRPLANE_MODE")
                        context.registerReceiver(networkManager, filter)
                    }
                    ServerClock.getInstance().start()
                }
            })

            // The same AppLifecycle object also serves as AppManager's lifecycle notifier.
            AppManager.lifecycleNotifier = AppManager.appLifecycle
            // Registers the tracker for the Application's activity lifecycle callbacks, so it
            // hears from every activity in the process.
            getAppManager().registerActivityLifecycleCallbacks(AppManager.appLifecycle.activityTracker)
        }
    }

    class HostContextTask : AppTask(){
        override fun perform(){
            ServerConfig.appContext = getAppManager()
        }
    }

    /**
     * The VID pair comes from whoever builds the task list and is stored only when the task runs,
     * replacing any pair already on the singleton.
     */
    class SecretsTask(val secrets: VidInfoManager.VidPair) : AppTask() {
        override fun perform() {
            val vidManager = VidInfoManager.getInstance()
            val context = getAppManager()
            vidManager.context = context.applicationContext
            vidManager.vidPair = secrets
        }
    }

    class InitDeviceManager : AppTask(){
        override fun perform(){
            val provider = AppManager.component
            provider.getDeviceManager()
            val coreAPI = provider.getRestConnector().getCoreServices(getAppManager())
            val authController = provider.getAuthController()
            val profileManager = provider.getProfileManager()

            // These three are lambdas, so SessionState reads the config flag, device id and device
            // type at each call instead of freezing them now. For example, if
            // enable_device_limit_check is true, isDisabled() returns false.
            val isDisabled: () -> Boolean = { !provider.getClientConfig().getBoolean("enable_device_limit_check") }
            val deviceId: () -> String = { StringUtils.getDeviceId(getAppManager()) }
            val deviceType = { provider.getClientSession().getDeviceTypeName() }

            // SessionState gets the core API built for the application, plus the auth controller
            // and profile manager from the same component.
            SessionState.coreAPI = coreAPI
            SessionState.authController = authController
            SessionState.profileManager = profileManager
            SessionState.isDisabled = isDisabled
            SessionState.deviceId = deviceId
            SessionState.deviceType = deviceType
        }
    }

    class SchedulerTask : AppTask(){
        /**
         * This runs when the task object is constructed, not when it executes. Building the
         * startup task list is enough to trigger it. The schedulers use named threads and are
         * installed by perform when scheduler tracking is on.
         */
        private val ioScheduler: rx.Scheduler
        private val computationScheduler: rx.Scheduler
        private val newThreadScheduler: rx.Scheduler
        init {
            ioScheduler = RxJavaSchedulersHook.createIoScheduler(
                NamedThreadFactory("IOScheduler", "RxIoScheduler-")
            )
            computationScheduler = RxJavaSchedulersHook.createComputationScheduler(
                NamedThreadFactory(
                    "ComputationScheduler",
                    "RxComputationScheduler-"
                )
            )
            newThreadScheduler = RxJavaSchedulersHook.createNewThreadScheduler(
                NamedThreadFactory("NewThreadScheduler", "RxNewThreadScheduler-")
            )
        }
        /**
         * The schedulers already exist by the time this runs, whether or not tracking is on; only
         * the hooks change here.
         */
        override fun perform(){
            val isDebugEnabled = ContentUtils.isTrue(Overrides.Debug.trackSchedulers())
            if (isDebugEnabled) {
                // Each hook ignores the scheduler RxJava passes in and returns the prebuilt one,
                // so Schedulers.io(), computation() and newThread() hand out these named-thread
                // schedulers.
                rx.plugins.RxJavaHooks.setOnComputationScheduler { computationScheduler }
                rx.plugins.RxJavaHooks.setOnIOScheduler { ioScheduler }
                rx.plugins.RxJavaHooks.setOnNewThreadScheduler { newThreadScheduler }
            } else {
                // Null hooks leave RxJava's own default schedulers in place, which also undoes an
                // earlier install if this task runs again.
                rx.plugins.RxJavaHooks.setOnComputationScheduler(null)
                rx.plugins.RxJavaHooks.setOnIOScheduler(null)
                rx.plugins.RxJavaHooks.setOnNewThreadScheduler(null)
            }
        }

        class NamedThreadFactory(tag: String, prefix: String) : ThreadFactory {
            val TAG = tag
            /**
             * AtomicLong because a scheduler can ask for threads from several threads at once.
             * incrementAndGet starts numbering at 1, so the first IO thread is named
             * "RxIoScheduler-1".
             */
            val threadCount = AtomicLong(0)
            val namePrefix: String = prefix

            override fun newThread(r: Runnable): Thread {
                val t = LoggingThread(
                    TAG, r,
                    namePrefix + threadCount.incrementAndGet()
                )
                // Logs each new thread's name and id at INFO under the factory's tag.
                RemoteLogHub.getInstance()
                    .log(
                        TAG,
                        EventConstants.LogLevel.INFO,
                        "created thread named " + t.name + " with id " + t.id
                    )
                return t
            }

            class LoggingThread(val TAG: String, r: Runnable, name: String) :
                Thread(r, name) {
                init {
                    // Daemon threads do not keep the JVM from exiting.
                    isDaemon = true
                }

                /**
                 * Logs each interrupt at VERBOSE before passing it on, so interrupts of scheduler
                 * threads show up in the remote log.
                 */
                override fun interrupt() {
                    RemoteLogHub.getInstance()
                        .log(
                            TAG,
                            EventConstants.LogLevel.VERBOSE,
                            "interrupt() called on thread $name"
                        )
                    super.interrupt()
                }
            }
        }
    }

    //Config Dependant on overrides
    class LoggingConfigTask : AppTask(){
        override fun perform(){
            getAppManager()

            val isVerbose = ContentUtils.isTrue(Overrides.Debug.logSourceLocation())
            val logConfig = LogConfig()
            // When the logSourceLocation override is true, the pattern is "(%F:%L) - %m%n", which
            // puts the log4j file name and line number before each message. Otherwise it is "-
            // %m%n".
            val pattern = StringBuilder().apply {
                if (isVerbose) {
                    append("(%F:%L) ")
                }
                append("- %m%n")
            }.toString()
            logConfig.useCrashlyticsAppender = true
            // Crashlytics and logcat use the same pattern.
            logConfig.crashlyticsPattern = pattern
            logConfig.useLogCatAppender = true
            logConfig.logCatPattern = pattern
            logConfig.useFileAppender = false
            logConfig.rootLevel = Level.ALL

            // These two loggers are held at INFO, so their DEBUG and TRACE output is dropped even
            // though the root level is ALL.
            val ams = org.apache.log4j.Logger.getLogger("com.symerex.client.connect.core.epg.view.EpgContentView")
            ams.setLevel(Level.INFO)
            val ams2 = org.apache.log4j.Logger.getLogger("com.symerex.client.connect.core.epg.view.EpgFragment")
            ams2.setLevel(Level.INFO)

            val rootLogger = org.apache.log4j.Logger.getRootLogger()
            // When LogConfig's resetConfiguration is true, appenders attached by an earlier
            // configuration are removed before the new ones are added.
            if (logConfig.resetConfiguration) {
                org.apache.log4j.LogManager.getLoggerRepository().resetConfiguration()
            }
            org.apache.log4j.helpers.LogLog.setInternalDebugging(logConfig.internalDebugging)
            if (logConfig.useFileAppender) {
                val fileLayout = org.apache.log4j.PatternLayout(logConfig.filePattern)
                val fileAppender = try {
                    org.apache.log4j.RollingFileAppender(fileLayout, logConfig.fileName)
                } catch (e: IOException) {
                    throw RuntimeException("Exception configuring log system", e)
                }
                fileAppender.setMaxBackupIndex(logConfig.maxBackupSize)
                fileAppender.setMaximumFileSize(logConfig.maxFileSize)
                fileAppender.setImmediateFlush(logConfig.immediateFlush)
                org.apache.log4j.Logger.getRootLogger().addAppender(fileAppender)
            }
            if (logConfig.useLogCatAppender) {
                val logCatLayout = org.apache.log4j.PatternLayout(logConfig.logCatPattern)
                org.apache.log4j.Logger.getRootLogger().addAppender(de.mindpipe.android.logging.log4j.LogCatAppender(logCatLayout))
            }
            // Root level ALL lets every event reach the appenders; the Crashlytics appender is
            // then given the INFO, DEBUG, WARN and ERROR level names.
            rootLogger.setLevel(logConfig.rootLevel)
            if (logConfig.useCrashlyticsAppender) {
                val crashlyticsLayout = org.apache.log4j.PatternLayout(logConfig.crashlyticsPattern)
                val appender = CrashlyticsAppender(crashlyticsLayout)
                appender.addEnabledTypes("INFO")
                appender.addEnabledTypes("DEBUG")
                appender.addEnabledTypes("WARN")
                appender.addEnabledTypes("ERROR")
                org.apache.log4j.Logger.getRootLogger().addAppender(appender)
            }
        }
    }

    class CrashReportingTask : AppTask(){
        /**
         * Frames the message between two separator lines at ERROR so it stands out in the remote
         * log.
         */
        fun logError(message: String) {
            RemoteLogHub.getInstance().log(
                "AppManager",
                EventConstants.LogLevel.ERROR,
                "====================================================="
            )
            RemoteLogHub.getInstance().log("AppManager", EventConstants.LogLevel.ERROR, message)
            RemoteLogHub.getInstance().log(
                "AppManager",
                EventConstants.LogLevel.ERROR,
                "====================================================="
            )
        }

        override fun perform(){
            // Sets custom keys on crash reports: build user, device id, device model, git commit,
            // server host, base URL and media engine version. A missing git_sha entry is stored as
            // an empty string.
            Crashlytics.setCustomKey("build_user", BuildKonfig.getBuildUser())
            Crashlytics.setCustomKey("device_serial", StringUtils.getDeviceId(getAppManager()))
            Crashlytics.setCustomKey("device_name", Constants.DEVICE_MODEL)
            Crashlytics.setCustomKey("git_sha",BuildKonfig.getEntries().get("git_sha") as String? ?: "")
            Crashlytics.setCustomKey("server",ServerConfig.getHost())
            Crashlytics.setCustomKey("vid",ServerConfig.getBaseUrl())
            Crashlytics.setCustomKey("media_engine_version",MediaEngine.getVersion())

            // The previous handler is captured before being replaced, so a crash still reaches it
            // after this handler adds its data.
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

            Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
                override fun uncaughtException(t: Thread, e: Throwable) {
                    // Memory and thread figures are sampled at crash time. The low-memory and
                    // high-thread flags each add a framed ERROR line on top of the custom keys.
                    val stats = MemoryStats.sample()

                    Crashlytics.setCustomKey(
                        "memory_usage",
                        "Total/Used/Free Mb: ${stats.maxMemory}/${stats.usedMemory}/${stats.freeMemory}"
                    )
                    if (stats.lowMemory) {
                        logError("POTENTIAL OUT OF MEMORY! MEMORY IS VERY LOW - ONLY ${stats.freeMemory} Mb OUT OF ${stats.maxMemory} Mb IS FREE!")
                    }

                    Crashlytics.setCustomKey("thread_count", "${stats.threadCount}")
                    if (stats.highThreadCount) {
                        logError("POTENTIAL THREAD ISSUE! THERE ARE ${stats.threadCount} ACTIVE THREADS RIGHT NOW!")
                    }
                    val event = ErrorEvent("App Crash", e.message, "App Crash")
                    // The crash is published as an ErrorEvent on the remote log's event stream
                    // before delegating, since the previous handler may end the process.
                    RemoteLogHub.getInstance().eventSubject.onNext(event)

                    // Chaining keeps whatever crash behavior was installed before this task.
                    defaultHandler.uncaughtException(t, e)
                }
            })
        }

    }

    class LogLevelTask : AppTask(){
        override fun perform(){
            // verboseLogging() may return null; "== true" treats null like false, so the level is
            // VERBOSE only for an explicit true and INFO otherwise.
            val logLevel: EventConstants.LogLevel = if (Overrides.Debug.verboseLogging() == true) {
                EventConstants.LogLevel.VERBOSE
            } else {
                EventConstants.LogLevel.INFO
            }

            RemoteLogHub.getInstance().logLevel = logLevel
        }
    }
    class RemoteLoggingStartTask : AppTask(){
        override fun perform(){
            val manager = RemoteLoggingManager
            // Remote logging stays off unless the remote_logging_enabled preference is stored as
            // true.
            manager.updateLoggingState(
                getAppManager(),
                AppManager.getDeviceTypeAsString(),
                PreferenceStore.getInstance().preferences.getBoolean("remote_logging_enabled", false)
            )
        }
    }

    class NetworkDebugTask : AppTask(){
        override fun perform(){
            // Stetho and its OkHttp interceptor are installed only when the Stetho override is on.
            if (ContentUtils.isTrue(Overrides.Stetho.isEnabled())) {
                Stetho.initializeWithDefaults(getAppManager())
                MobiRestConnector.setStethoInterceptor(StethoInterceptor())
                RemoteLogHub.getInstance().log("AppManager", EventConstants.LogLevel.DEBUG, "Stetho enabled.")
            }
            // Curl-style request logging is on only when verboseLogging returns an explicit true;
            // each line goes to RemoteLogHub at DEBUG under "CurlLogger".
            MobiRestConnector.setEnableCurlLog(
                Overrides.Debug.verboseLogging() == true, CurlLoggerInterceptor.Logger
                { message -> RemoteLogHub.getInstance().log("CurlLogger", EventConstants.LogLevel.DEBUG, message) }
            )
            val log = RemoteLogHub.getInstance()
            // OkHttp's logging interceptor output goes to the remote log at DEBUG under "OkHttp".
            val logger: HttpLoggingInterceptor.Logger =
                HttpLoggingInterceptor.Logger { message ->
                    log.log(
                        "OkHttp", EventConstants.LogLevel.DEBUG,
                        message
                    )
                }

            MobiRestConnector.setLogger(logger)
            // The user agent comes from the client session in AppManager.component.
            MobiRestConnector.setUserAgent(AppManager.component.getClientSession().getUserAgent())

        }
    }

    class OverridesTask : AppTask(){
        override fun perform(){
            // Delays startup for inspection when the override is set.
            if (ContentUtils.isTrue(Overrides.getBoolean(AppStrings.pref_delay_for_inspect))) {
                // Blocks the thread running this task for 10000 ms, which also holds back any
                // later task in the same sequential group.
                Thread.sleep(10000)
            }

            // Check & handle settings related overrides.
            if (!AppManager.isTv() && ContentUtils.isTrue(Overrides.Debug.showFps())) {
                FpsMonitor().start(getAppManager())
            }

            // In-Home related override.
            if (ContentUtils.isTrue(Overrides.InHome.isOverridden())) {
                ProfileManager.sOverriddenInHomeState = ContentUtils.isTrue(Overrides.InHome.isInHome())
                // A null timeout counts as 0, and any value of 0 or less starts no timer.
                var delay = Overrides.InHome.getRefreshTimeoutInSeconds()
                if (delay == null) {
                    delay = 0
                }
                if (delay > 0) {
                    // For example, with a timeout of 30, every 30 seconds the opposite of the
                    // stored override state is published through the profile manager, and
                    // sOverriddenInHomeState is then logged. Observable.interval runs on RxJava's
                    // computation scheduler, which SchedulerTask may have replaced.
                    rx.Observable.interval(delay.toLong(), TimeUnit.SECONDS)
                        .map { !ProfileManager.sOverriddenInHomeState }
                        .subscribe { inHome: Boolean ->
                            AppManager.component.getProfileManager()
                                .publishInHomeStateChangeWithOverride(inHome, true)
                            RemoteLogHub.getInstance().log(
                                "AppManager", EventConstants.LogLevel.INFO,
                                "ProfileManager: InHome State: " + ProfileManager.sOverriddenInHomeState
                            )
                        }
                }
            }
        }
    }
    class LifecycleObserverTask : AppTask() {
        override fun perform() {
            // The profile manager and a new RetryOptionUIHandler observe the whole process's
            // lifecycle rather than a single activity's.
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppManager.component.getProfileManager())
            ProcessLifecycleOwner.get().lifecycle.addObserver(RetryOptionUIHandler())
        }
    }

    class DateChangeTask : AppTask() {
        override fun perform() {

            // These strings match Intent.ACTION_TIMEZONE_CHANGED and Intent.ACTION_DATE_CHANGED.
            val TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED"
            val DATE_CHANGED = "android.intent.action.DATE_CHANGED"

            val clock = ServerClock.getInstance()
            val ctx = getAppManager()
            val filter = IntentFilter()
            filter.addAction(DATE_CHANGED)
            filter.addAction(Intent.ACTION_TIME_CHANGED)
            filter.addAction(TIMEZONE_CHANGED)
            // A new TimeChangeReceiver on the Application receives date, time and time-zone change
            // broadcasts.
            ctx.registerReceiver(ServerClock.TimeChangeReceiver(), filter)
        }
    }

    class ContextInitTask : AppTask() {
        override fun perform() {
            DeepLinkUrls.appContext = getAppManager()
        }
    }

    // Platform-specific FireTV init
    class FireTvTask : AppTask() {
        override fun perform() {
            FireTVDependencyUtils.initialize(getAppManager())
        }
    }

    class DeviceLogTask : AppTask() {
        override fun perform() {
            RemoteLogHub.getInstance().log("DeviceId", EventConstants.LogLevel.INFO, StringUtils.getDeviceId(getAppManager()));
            RemoteLogHub.getInstance().log("AppManager", EventConstants.LogLevel.INFO, "Media engine version " + MediaEngine.getVersion())
            // The app start time is the wall-clock time in milliseconds at which this task runs,
            // not when the process started.
            RemoteLogHub.getInstance().appLaunchInfo.AppStartTime = System.currentTimeMillis()
        }
    }

    /**
     * Template for work that must wait for a VID. With enableMultiVid off, runGated always runs.
     * With it on, runGated runs only if the is_vid_selected preference is true; when the
     * preference is absent, the work is left for VidSelectedTask.
     */
    abstract class VidGatedTask : AppTask() {
        override fun perform() {
            if (FeatureFlags.enableMultiVid) {
                val vm = VidInfoManager.getInstance()
                val pref = PreferenceStore.getInstance()
                val isVidSelected = pref.preferences.getBoolean("is_vid_selected", false)
                if (!isVidSelected) return
            }
            runGated()
        }
        abstract fun runGated()
    }

    /**
     * Gives the REST connector the current session id; VidSelectedTask repeats this step after a
     * VID is picked.
     */
    class SessionIdTask : VidGatedTask() {
        override fun runGated() {
            MobiRestConnector.setSessionId(SessionManager.getInstance().sessionId)
        }
    }

    /**
     * Initializes the image library for the application; VidSelectedTask repeats this after a VID
     * is picked.
     */
    class ServicesInitTask : VidGatedTask() {
        override fun runGated() {
            ContentUtils.initFresco(getAppManager())
        }
    }

    /**
     * Rebuilds the vending manager; VidSelectedTask repeats this after a VID is picked.
     */
    class AppManagerInitTask : VidGatedTask() {
        override fun runGated() {
            initVendingManager(getAppManager())
        }
    }

    class VidSelectedTask : AppTask() {
        override fun perform() {
            // Nothing to do when multi-VID is off or a VID is already stored, because in those
            // cases the gated tasks do their work at startup.
            if (!FeatureFlags.enableMultiVid) return
            val pref = PreferenceStore.getInstance()
            if (!pref.preferences.getBoolean("is_vid_selected", false)) {
                val vm = VidInfoManager.getInstance()
                // Every true emission of stateSubject runs the whole block, rebuilding components
                // and the vending manager each time; false emissions are ignored.
                vm.stateSubject.subscribe { isVidSelected: Boolean ->
                    if (isVidSelected) {
                        // Rebuilds the components, then repeats in order the setup the
                        // VidGatedTask subclasses skipped, before resetting the IDM auth API.
                        AppManager.initComponents()
                        MobiRestConnector.setSessionId(SessionManager.getInstance().sessionId)
                        ContentUtils.initFresco(getAppManager())
                        initVendingManager(getAppManager())
                        MobiIdmPlugin.resetAuthAPI()
                        val app_name = getAppManager().getString(AppStrings.app_name)
                        // Analytics dimensions and the event context's carrier are refreshed with
                        // the chosen server's base URL and API host.
                        Analytics.commonInfo.setDimension(73, ServerConfig.getBaseUrl())
                        Analytics.commonInfo.setDimension(4, ServerConfig.getApiHost())
                        RemoteLogHub.getInstance().eventContext.appInfo.AppCarrier = ServerConfig.getApiHost()
                        // The "VID Selected" event, labelled with the app name, is sent only when
                        // analytics is enabled; otherwise a warning is logged.
                        if (Analytics.analyticsEnabled) {
                            val eventBuilder = Analytics.createEventBuilder(
                                "System",
                                "VID Selected"
                            ).setLabel(app_name)
                            Analytics.commonInfo.apply(eventBuilder)
                            Analytics.tracker.send(eventBuilder.build())
                        } else {
                            RemoteLogHub.getInstance().log(
                                "a", EventConstants.LogLevel.WARN,
                                "Analytics not enabled"
                            )
                        }
                        // VidSelectedEvent goes on the remote log's event stream in both cases.
                        RemoteLogHub.getInstance().eventSubject.onNext(VidSelectedEvent())
                    }
                }
            }
        }
    }

    class SequentialTaskGroup(vararg val tasks: AppTask) : AppTask() {
        override fun perform() {
            // Runs the children one after another on the caller's thread, in the order given. An
            // exception from one child stops the rest and propagates out of execute.
            tasks.forEach { it.execute() }
        }
    }

    class ParallelTaskGroup(vararg val tasks: AppTask) : AppTask() {
        override fun perform() {
            // invokeAll blocks until all children finish on the shared executor. An exception
            // thrown by a child stays in its Future and does not propagate out of this group.
            executor.invokeAll(tasks.map { task -> Callable { task.execute() } })
        }
    }

    // Resets the vending manager and wires it to fresh collaborators.
    fun initVendingManager(context: Context) {
        val purchaseManager = PurchaseManager.getInstance()
        val vendingManager = VendingManager.getInstance()
        // The core API comes from AppManager.coreManager's REST connector for the given context.
        val api = AppManager.coreManager.getRestConnector().getCoreServices(context)

        val vendingServiceMap: HashMap<String, VendingService> = hashMapOf()
        val availableOffersSource: AvailableOffersSource = AvailableOffersSource(context)
        val subscriptionChangeAction: SubscriptionChangeAction = SubscriptionChangeAction(context)

        VendingManager.logger.debug("Init is called")
        // Cached offers and purchases are dropped and initialized is cleared, so the next use
        // starts from an empty state.
        vendingManager.cachedOffers = null
        vendingManager.cachedPurchases = null
        vendingManager.context = context
        vendingManager.coreAPI = api
        // vendingClient is assigned before the controller is built because the controller reads it
        // from the manager; offerCatalog later points at the same registry.
        vendingManager.vendingClient = OfferProviderRegistry(vendingManager.coreAPI)
        vendingManager.initialized = false
        vendingManager.vendingServices = vendingServiceMap
        vendingManager.subscriptionChangeAction = subscriptionChangeAction
        // The store delegate is replaced with a no-op store, and the callback is cleared.
        vendingManager.store.delegate = NoOpVendingStore()
        vendingManager.callback = null
        // The existing state object is kept and marked NEEDS_REFRESH, and the controller is given
        // that same object.
        val state = vendingManager.state
        state.refreshState = com.symerex.client.vending.VendingState.RefreshState.NEEDS_REFRESH
        vendingManager.controller = VendingController(
            vendingManager.vendingClient,
            vendingManager.store,
            state,
            availableOffersSource,
            { vendingManager.onChanged() },
            vendingManager.refreshAction
        )
        val refresher = vendingManager.periodicRefresher
        // The old periodic refresher is stopped before a new one is created for the new
        // controller, so the old one no longer refreshes once it is replaced.
        if (refresher != null) {
            refresher.stopPeriodicRefresh()
        }
        vendingManager.offerCatalog = vendingManager.vendingClient
        vendingManager.periodicRefresher = PeriodicRefresher(vendingManager.controller)
    }

}
