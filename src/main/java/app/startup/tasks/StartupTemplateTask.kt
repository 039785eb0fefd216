/*
 * Runs the startup step that sets up closed captions and loads media URL templates, then shows an
 * error dialog if loading fails. execute starts the caption setup on the main thread, builds one
 * MediaInitParams, stores it as the player default and copies its values into the MediaUrlBuilder.
 * It then merges one template request per media type with a region-channel load. When all of these
 * succeed, thumbnail template fetches are started and taskComplete is called. If any of them
 * fails, a ServerUnavailableError dialog is shown, and dismissing it also calls taskComplete.
 */
package app.startup.tasks

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.accessibility.CaptioningManager
import app.analytics.RemoteLogHub
import app.base.AppServices
import app.base.AppStrings
import app.captions.CaptionChangeListener
import app.captions.ClosedCaptionManager
import app.captions.DashUrlTemplates
import app.captions.HeaderParams
import app.captions.MediaInitParams
import app.captions.MediaUrlBuilder
import app.player.CaptionStyleOptions as CaptionSettings
import app.track.model.StringUtils as AppUtil
import app.content.AppInfoProvider
import app.content.DeviceInfo
import app.content.Preferences as PreferenceStore
import app.content.ServerConfig
import app.error.code.ErrorCodeBuilder
import app.error.ServerUnavailableError
import app.playback.resolution.PlayerBase
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.diagnosticCode
import com.symerex.client.rest.data.TemplateResponse
import com.symerex.client.util.NetworkUtil
import app.task.sequence.ContextTask
import rx.Completable
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Locale

class StartupTemplateTask(
    context: Context,
    private val profileManager: ProfileManager,
    private val sharedPrefsManager: PreferenceStore,
    private val dashUrlManager: DashUrlTemplates,
    private val deviceInfo: DeviceInfo,
    private val appInfo: AppInfoProvider

) : ContextTask(context) {

    /**
     * fetchTemplates returns a Completable that never fails, so one missing thumbnail template
     * does not stop the others merged beside it.
     */
    companion object {
        /**
         * Loads template for the given ContentType
         */
        @JvmStatic
        fun fetchTemplates(
            task: StartupTemplateTask,
            deviceType: String,
            coreApi: CoreAPI,
            contentType: SupportedMediaType,
            appId: String,
            appVersion: String,
            clientSessionKey: String,
            profileId: String,
            antId: String,
            inHomeStatus: String
        ): Completable {

            // Arguments are passed by position, in the order getTemplate declares them. The fixed
            // values are a null, "false" and the "launch_sequence" label.
            return coreApi.getTemplate(
                contentType.mMediaType,
                deviceType,
                appId,
                appVersion,
                null,
                clientSessionKey,
                profileId,
                antId,
                inHomeStatus,
                false.toString(),
                "launch_sequence"
            ).let {
                // Each response is mapped through TemplateResponseHandler for this task, device
                // type and content type. onErrorComplete turns a failed request or a failed
                // mapping into normal completion.
                Completable.fromSingle(
                    it.map(TemplateResponseHandler(task, deviceType, contentType))
                ).onErrorComplete()
            }
        }
    }

    /**
     * Always false, whether or not execute has run.
     */
    override fun isCompleted(): Boolean = false

    override fun execute() {

        // Set up closed captions from the system caption settings
        Completable.fromAction {
            // The cast throws if the captioning service is missing, and onErrorComplete below
            // swallows that, so caption setup never stops template loading.
            val captioningManager = context.getSystemService("captioning") as CaptioningManager
            ClosedCaptionManager.captioningManager = captioningManager
            // Registers a CaptionChangeListener so that caption setting changes made after startup
            // can still be seen.
            captioningManager.addCaptioningChangeListener(CaptionChangeListener())
            ClosedCaptionManager.captionsEnabled = ClosedCaptionManager.captioningManager.isEnabled
            RemoteLogHub.getInstance().log(
                ClosedCaptionManager.tag,
                LogLevel.DEBUG,
                " CC OS Options Enabled?" + ClosedCaptionManager.captioningManager.isEnabled +
                    " CC State:" + ClosedCaptionManager.captionsEnabled
            )
            // Sends the starting enabled state to anyone observing enabledSubject.
            ClosedCaptionManager.enabledSubject.onNext(ClosedCaptionManager.captionsEnabled)
            // Style and font scale are copied from the system settings as they are at this moment.
            ClosedCaptionManager.ccOptions = CaptionSettings(
                ClosedCaptionManager.captioningManager.userStyle,
                ClosedCaptionManager.captioningManager.fontScale
            )
        }
            .subscribeOn(AndroidSchedulers.mainThread()).onErrorComplete().subscribe()
        // These three types decide which template requests are made here and which thumbnail
        // fetches are made later.
        val selectedSegments: List<SupportedMediaType> =
            listOf(*arrayOf(SupportedMediaType.LIVE, SupportedMediaType.VOD, SupportedMediaType.RECORDING))

        val restUrl = AppManager.getModels().restUrl
        val secureRestUrl = AppManager.component.restUrlProviderProvider.get()
        val restConnector = AppManager.getModels().restConnector

        // Session id built from the device's build properties and the current time
        if (null == AppManager.baseUrl) {
            val sb = StringBuilder("")
            // Each digit is the length of one build property modulo 10. For example, a BOARD of 7
            // characters adds "7" and a MODEL of 12 adds "2", giving 13 digits in all.
            sb.append(Build.BOARD.length % 10)
            sb.append(Build.BRAND.length % 10)
            sb.append(Build.CPU_ABI.length % 10)
            sb.append(Build.DEVICE.length % 10)
            sb.append(Build.DISPLAY.length % 10)
            sb.append(Build.HOST.length % 10)
            sb.append(Build.ID.length % 10)
            sb.append(Build.MANUFACTURER.length % 10)
            sb.append(Build.MODEL.length % 10)
            sb.append(Build.PRODUCT.length % 10)
            sb.append(Build.TAGS.length % 10)
            sb.append(Build.TYPE.length % 10)
            // The current epoch time in seconds is appended after the 13 digits. Because this is
            // guarded by the null check, the value is made only once and reused while
            // AppManager.baseUrl stays set.
            AppManager.baseUrl =
                sb.append(Build.USER.length % 10).toString() + System.currentTimeMillis() / 1000
        }
        val sessionId = AppManager.baseUrl

        // Arguments are passed by position into MediaInitParams. The template requests and builder
        // fields below read this object's values back.
        val compa = MediaInitParams(
            sessionId,
            AppManager.getDeviceTypeAsStringForMedia(),
            ServerConfig.getApiHost(),
            ServerConfig.getHost(),
            ServerConfig.getCdnHost(),
            selectedSegments,
            restConnector.getCoreServices(context),
            "cellcap",
            profileManager.activeProfileId,
            context.getString(AppStrings.applicationid),
            profileManager.getExtendedProperty("access_network_type"),
            if (profileManager.isUserInHome) "in" else "out",  //in or out of home
            true,
            secureRestUrl.drmLMServerURL31.toExternalForm(),
            restUrl.drmRMServerURL.toExternalForm(),
            true,
            (StringBuilder("http://")
                .append(ServerConfig.getDefaultHost())
                .append("/core/v5/resource/")
                .append(ServerConfig.getBaseUrl())
                .append("/vevo-player.html")
                .toString()),
            "PLAYER_APP_ID",
            "symerex_android_html5",
            ServerConfig.getSecureHost(),
            AppUtil.getDeviceId(context),
            AppManager.appName,
            deviceInfo.getDeviceTypeName(),
            Build.MANUFACTURER?.lowercase(Locale.getDefault()) ?: "",
            deviceInfo.getModelName(),
            "timeline",
            appInfo.getAppVersion(),
            NetworkUtil.getNetworkInfo(context).gaNetworkType.value,
            MediaSessionType.MAIN.toString()
        )

        // Set before any template request is made, so the player default config exists even if
        // loading later fails.
        PlayerBase.defaultConfig = compa
        val manager = dashUrlManager as MediaUrlBuilder
        manager.coreApi = compa.coreApi
        manager.deviceType = compa.deviceType
        manager.appVersion = compa.appVersion
        manager.appId = compa.deviceType
        manager.userId = compa.profileId
        manager.sessionId = compa.sid
        manager.antId = compa.antId
        manager.inHome = compa.inHomeStatus
        // queryParams is read from the manager and changed in place. Its version is the string
        // "1", and its biTargets are a new HeaderParams filled with four entries.
        val queryParams = manager.queryParams
        queryParams.deviceId = compa.deviceId
        queryParams.operator = compa.carrier
        queryParams.appName = compa.appName
        queryParams.deviceType = compa.deviceType
        queryParams.deviceMake = compa.deviceMake
        queryParams.deviceModel = compa.deviceModel
        queryParams.appBundle = compa.appId
        queryParams.appVersion = compa.appVer
        queryParams.version = 1.toString()
        val headers = HeaderParams()
        queryParams.biTargets = headers
        headers.params.putAll(
            arrayOf(
                "nwk" to compa.network,
                "ih" to compa.inHomeStatus,
                "antid" to compa.antId,
                "sst" to compa.sst
            )
        )
        // Runs once for each supported media type.
        manager.packageCount = 1
        val launchSequenceRequests = mutableListOf<Completable>()

        for (segmentType in compa.supportedMediaTypes) {
            val templateCarrier = compa.cellCap
            // If there is no core API or the type is null, the request becomes an error
            // Completable instead of a call, so that case also goes to onTemplateError.
            val request = if (manager.coreApi != null && segmentType != null) {
                val locale = manager.appInfo.getLanguageCountry()
                val osVersion = Build.VERSION.RELEASE
                val model = Build.MODEL
                // Single.defer holds off the request until subscription, on the io scheduler. A
                // successful response is stored for its media type before the Completable
                // completes.
                Completable.fromSingle(
                    Single.defer {
                        manager.requestTemplate(segmentType, templateCarrier, locale, model, osVersion) as Single<TemplateResponse>
                    }.doOnSuccess { manager.storeTemplate(segmentType, it) }
                )
            } else {
                Completable.error(IllegalArgumentException("No Core API provided or invalid media type"))
            }
            // onErrorResumeNext swaps each failure for the Completable returned by
            // manager.onTemplateError, so whether the merge below fails depends on what that call
            // returns.
            launchSequenceRequests.add(
                request.onErrorResumeNext { manager.onTemplateError(segmentType, it) }
                    .subscribeOn(Schedulers.io())
            )
        }
        // Region channels are loaded first, and manager.fetchTemplates then builds a Completable
        // from the result. This step joins the merge as one more request.
        launchSequenceRequests.add(
            AppManager.getModels().playbackManager.loadRegionChannels()
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { manager.fetchTemplates(it) }
        )
        // Completable.merge runs all the requests at once and fails as soon as any one of them
        // fails. The doOnCompleted block runs only when every request has succeeded.
        Completable.merge(launchSequenceRequests).subscribeOn(Schedulers.io()).doOnCompleted {
            val coreApi = AppManager.getModels().restConnector.getCoreServices(context)
            val deviceModel = AppManager.getDeviceModel()
            val version = ServerConfig.getCdnHost()
            val locale = appInfo.getLocaleString()
            val osVersion = Build.VERSION.RELEASE
            val model = Build.MODEL
            val os = "android"
            // The thumbnail-list fetches are added only when the client config flag
            // use_thumbnail_list is on, while thumbnails are always fetched. This merge is
            // subscribed on its own, so taskComplete does not wait for it.
            Observable.merge(
                if (AppServices.getClientConfig().getBoolean("use_thumbnail_list"))
                    Observable.from(selectedSegments).flatMap { segmentType ->
                        fetchTemplates(
                            this, "thumbnail-list", coreApi, segmentType,
                            deviceModel, version, locale, model, osVersion, os
                        ).toObservable<Any>()
                    }
                else Observable.empty(),
                Observable.from(selectedSegments).flatMap { segmentType ->
                    fetchTemplates(
                        this, "thumbnails", coreApi, segmentType,
                        deviceModel, version, locale, model, osVersion, os
                    ).toObservable<Any>()
                }
            ).subscribeOn(Schedulers.io()).subscribe()
        }.subscribe(
            {
                // Reached only after every launch request has completed.
                taskComplete()
            },
            {
                RemoteLogHub.getInstance().log(
                    "Startup Sequence",
                    LogLevel.ERROR,
                    "Error while fetching url templates " + it.message
                )
                var tag: String? = null
                // diagnosticCode may return null. In that case no tag is built and the dialog gets
                // a null extra text.
                val statusCode = diagnosticCode(it)
                if (statusCode != null) {
                    // The tag is built from the "NET" prefix, the HTTP status as an int and the
                    // error itself.
                    val builder = ErrorCodeBuilder("NET")
                    builder.httpStatus = statusCode.toInt()
                    builder.withError(it)
                    tag = builder.build()
                }
                // Shown without an Activity. Its dismiss listener calls taskComplete, so after a
                // failure the step still ends as complete once the dialog is dismissed, and
                // taskError is never called.
                ServerUnavailableError(
                    it
                ).setExtraText(tag).also { alert ->
                    alert.dismissListener = DialogInterface.OnDismissListener { taskComplete() }
                }.showWithoutActivity()
            })
    }

}
