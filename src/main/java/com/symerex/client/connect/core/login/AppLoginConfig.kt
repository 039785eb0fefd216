/*
 * Builds the AuthController and LoginController and supplies the login and logout sequences as
 * deferred Rx Completables. createAuthController gives the auth library a ProfileInfo that reads
 * live values from ProfileManager. createLoginController passes lambdas that build a new sequence
 * each time the controller asks for one. The login path runs the permission and location tasks
 * (skipped on a profile switch), then profile initialisation, then an optional token move to the
 * last active profile, then the login task sequence, and finally records the last logged-in
 * profile. The logout path stops media sessions first and then runs the recents wait, device
 * deregistration, state cleanup, vending task and profile clearing as one merged Completable.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import rx.Completable

import com.symerex.client.auth.AuthController
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.log.event.auth.AuthSignOutEvent
import com.symerex.client.connect.core.log.event.payload.AuthPlatform
import com.symerex.client.connect.core.log.event.payload.AuthService
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.vending.VendingManager

import app.base.RecentsManager
import app.startup.tasks.DeviceDeregisterTask
import app.startup.tasks.LocationDetectionTask
import app.startup.tasks.PermissionCheckTask
import app.startup.tasks.VendingFeatureTask
import app.task.sequence.ContextTask
import app.task.sequence.Task
import app.task.sequence.TaskEmitterAction
import app.task.sequence.builder.DefaultSequenceBuilder
import app.content.PermissionManager
import app.content.AppUtils
import app.content.Preferences as SharedPrefsManager
import app.content.dictionary.Dictionary
import app.device.session.SessionState
import app.di.AppComponent
import app.auth.AuthConfiguration
import app.auth.IdmPlugin
import app.auth.LogProvider
import app.auth.ProfileInfo
import player.audio.AudioTrackHolder
import app.media.session.SessionRegistry
import app.analytics.RemoteLogHub
import app.track.model.StringUtils
import app.base.AppLog
import app.epg.EpgFilterSettings

import rx.schedulers.Schedulers

fun createAuthController(context: Context, profileManager: ProfileManager,
                         idmPlugin: IdmPlugin): AuthController {
    // Read once here, so the single-pass setting is fixed for the lifetime of this AuthController.
    val singlePass: Boolean = AppUtils.isSinglePassAuthEnabled()
    return AuthController(AuthConfiguration(context,
            idmPlugin,
            { AppManager.getModels().restConnector },
            profileInfoFetcher = object : ProfileInfo {
        // When there is no active profile this falls back to the last active one; for example,
        // active "" and last "p7" returns "p7".
        override fun getCurrentProfileId(): String {
            return if (profileManager.activeProfileId.isEmpty()) {
                profileManager.lastActiveProfileId
            } else {
                profileManager.activeProfileId
            }
        }

        override fun getCurrentExternalIp(): String {
            return profileManager.extIp
        }

        override fun isAdminProfile(): Boolean {
            val adminProfile = profileManager.adminProfile
            // This is true only when an admin profile exists and its id equals the active id. A
            // null admin profile compares null with the non-null active id, which gives false.
            return adminProfile?.profile_id == profileManager.activeProfileId
        }
    }, enableSingleAuthPath = singlePass))
}

fun createLoginController(authController: AuthController, profileManager: ProfileManager,
                          vendingManager: VendingManager, deviceManager: SessionState,
                          clientDictionary: Dictionary,
                          userCredentialsPrompter: (() -> AuthenticationInfo)): LoginController {
    // lateinit lets the logout lambda refer to the controller that is being built. That lambda
    // only runs after construction, by which time login has been assigned.
    lateinit var login: LoginController
    login = LoginController(
            authController,
            userCredentialsPrompter = userCredentialsPrompter, loginSequenceGetter = { switchedToProfileId ->
        getLoginSequence(authController.configuration.context,
                authController, profileManager, switchedToProfileId)
    }, logoutSequenceGetter = {
        getLogoutSequence(authController.configuration.context,
                login, profileManager,
                vendingManager, deviceManager, clientDictionary)
    })
    return login

}

/**
 * defer makes the branch and the task objects below get rebuilt on every subscription, so each
 * login attempt reads the current switchedToProfileId and profile state.
 */
fun getLoginSequence(context: Context, authController: AuthController, profileManager: ProfileManager, switchedToProfileId: String?): Completable = Completable.defer {
    val initialActionCompletable: Completable
    if (StringUtils.isNotEmpty(switchedToProfileId)) {
        // a profile switch skips the permission and location tasks
        initialActionCompletable = Completable.complete()
    } else {
        val appComponent = AppManager.getComponent()
        initialActionCompletable = DefaultSequenceBuilder<ContextTask>()
                .addAllTasks(PermissionCheckTask(context, PermissionManager.getInstance()),
                        LocationDetectionTask(context, appComponent.locationDetectionManager, appComponent.clientSession))
                .build().toCompletable()
    }
    initialActionCompletable
            .andThen(initAndFetchProfilesTaskCompletable(context, profileManager, switchedToProfileId))
            .andThen(Completable.defer {
                var refreshTokenCompletable = Completable.complete()
                // The token move runs only when a last active profile is known and differs from
                // the active one; for example, active "a" and last "b" switches the token from a
                // to b. Equal ids or an empty last id skip this step.
                if (profileManager.lastActiveProfileId.isNotEmpty() && profileManager.activeProfileId != profileManager.lastActiveProfileId) {
                    // move the token to the last active profile before loading its profiles
                    val switchProfileResponse = authController.switchProfiles(profileManager.activeProfileId, profileManager.lastActiveProfileId)
                    if (switchProfileResponse.isRefreshNeeded) {
                        refreshTokenCompletable = profileManager.loadProfilesCompletable(profileManager.lastActiveProfileId)
                    } else {
                        // If the switch did not produce a usable token, the sequence fails here. A
                        // missing error is replaced with an UnknownError so the chain still
                        // errors.
                        refreshTokenCompletable = Completable.error(switchProfileResponse.error ?: UnknownError("could not switch profile token"));
                    }
                }
                refreshTokenCompletable
            })
            .andThen(LoginSequenceBuilder().enableBackgroundVending(FeatureFlags.enableBackgroundVending).build(context).toCompletable())
            .andThen(Completable.fromAction {
                // This runs only after every earlier step completes; clearing first and then
                // setting refreshes the stored last logged-in profile.
                profileManager.clearLastLoggedInProfile()
                ProfileManager.setLastLoggedInProfile()
            })
}


fun getLogoutSequence(context: Context, loginController: LoginController,
                      profileManager: ProfileManager, vendingManager: VendingManager,
                      deviceManager: SessionState, clientDictionary: Dictionary): Completable = Completable.defer {
    // Media sessions are stopped on the io scheduler, and andThen makes every step below wait
    // until they are stopped.
    val sessionCleanupCompletable = SessionRegistry.stopAllSessions().subscribeOn(Schedulers.io())

    // merge subscribes to all five Completables together and completes when all have completed;
    // the first error ends the merged Completable with that error.
    sessionCleanupCompletable.andThen(Completable.merge(
            RecentsManager.waitForRecentsToFinish(),
            if (loginController.switchingProfiles){
                // the device stays registered while switching profiles
                Completable.complete()
            }  else {
                // Deregistration runs only on a real logout; the profile-switch branch above keeps
                // the device registered.
                deRegisterDevice(context, deviceManager, loginController.authController, profileManager)
            },
            logoutCleanupActions(context, loginController),
            Completable.fromEmitter(TaskEmitterAction(VendingFeatureTask(vendingManager, clientDictionary, context))).cache(),
            Completable.fromAction{
                profileManager.clearLoadedProfiles()
            }
    ))
}

/**
 * fromAction runs this cleanup at subscription time, on the thread of the merged logout sequence.
 */
fun logoutCleanupActions(context: Context, loginController: LoginController): Completable = Completable.fromAction {
    // logUserOutSync sets LoggingOut before it runs the logout sequence, so the sign-out analytics
    // event fires whenever that path is active, including the logout step of a profile switch.
    if (loginController.loginStatus == LoginStatus.LoggingOut) {
        AppLog.trackEvent("Sign out", "Sign Out")
        RemoteLogHub.getInstance().eventBus.events.onNext(AuthSignOutEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH))
    }
    val appComponent: AppComponent.RestClientComponent = AppManager.getComponent()

    // Location tracking and device-state polling are kept during a profile switch and torn down
    // only on a full logout.
    if (!loginController.switchingProfiles) {
        LocationDetectionManager.resetSubscription()
        LocationDetectionManager.unregisterLocationReceiver()
        appComponent.deviceState.stopPolling()
    }

    // drop the current profile state and fall back to the initial one
    val activeProfile = appComponent.activeProfile
    activeProfile.delegate.clear()
    activeProfile.delegate = activeProfile.emptyRepo
    appComponent.vendingManager.observeProfileSelection()
    if (FeatureFlags.allowAnonymousMode) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))
    }

    // Recordings are cleared only on a full logout; a profile switch only drops the held audio
    // track below.
    if (!loginController.switchingProfiles) {
        RecordingManager.recordingStorage.clearAll()
        RecordingManager.quotaLoaded = false
        RecordingManager.recordingsSynced = false
    }
    if (loginController.switchingProfiles) {
        AudioTrackHolder.track = null
    }
    appComponent.appComponent.settingsProvider.get().clear()
    val restDataSource = appComponent.restDataSource
    // The refresh time and the scheduled-episodes timestamp are both reset to zero, together with
    // the session fields below.
    restDataSource.lastRefreshMillis = 0
    val sharedPrefsManager = SharedPrefsManager.getInstance()
    sharedPrefsManager.editor.putLong("scheduled_episodes_update_timestamp", 0L)
    // commit writes the zeroed timestamp synchronously before the cleanup continues.
    sharedPrefsManager.editor.commit()
    // The handler takes the current session id, so it sees the next session as new.
    restDataSource.sessionId = restDataSource.sessionManager.getSessionId()
    restDataSource.started = false


    appComponent.ipChecker.disable()
    EpgFilterSettings.getInstance().isEnabled = false

}

/**
 * Bridges the callback-based profile task into a Completable: the listener's onCompleted and
 * onError complete or fail the emitter.
 */
fun initAndFetchProfilesTaskCompletable(context: Context, profileManager: ProfileManager, switchedToProfileId: String?): Completable =
        Completable.fromEmitter{ emitter ->
        val task = ProfileManager.InitAndFetchProfilesTask(profileManager, context, switchedToProfileId)
        task.listener = object : Task.Listener {
            override fun onCompleted() {
                emitter.onCompleted()
            }

            override fun onError(ex: Throwable) {
                emitter.onError(ex)
            }
        }

        // The task is started only after the listener is attached, so a completion or error
        // reported by the task reaches the emitter.
        task.execute()
    }

fun deRegisterDevice(context: Context, deviceManager: SessionState,
                     authController: AuthController,
                     profileManager: ProfileManager): Completable = Completable.defer {
    // With no active profile, or when not logged in, there is nothing to deregister, and the step
    // completes at once.
    if (StringUtils.isEmpty(profileManager.activeProfileId)
            || !authController.isLoggedIn()) {
        Completable.complete()
    } else {
        // The admin profile is made active first, and deregistration runs only after that
        // succeeds; cache keeps each step from running more than once per subscription chain.
        val setAdminCompletable = profileManager
                .setAdminProfileActiveSingle(true)
                .toCompletable()
                .cache()
        val deviceDeregister = Completable.fromEmitter(TaskEmitterAction(DeviceDeregisterTask(deviceManager, context))).cache()
        setAdminCompletable.andThen(deviceDeregister)
    }
}

// routes the auth library's logging to RemoteLogHub
val tempMobiLogSupplier = AuthController.run {
    // A top-level val is initialised when this file's class is loaded, so the logger is installed
    // then. The stored value is Unit, because the lambda ends in an assignment.
    logger = object : LogProvider {
        override fun getLog(): LogProvider.Logger {
            return object : LogProvider.Logger {
                override fun e(tag: String, msg: String) {
                    RemoteLogHub.getInstance().log(tag, LogLevel.ERROR, msg)
                }

                override fun v(tag: String, msg: String) {
                    RemoteLogHub.getInstance().log(tag, LogLevel.VERBOSE, msg)
                }

                override fun i(tag: String, msg: String) {
                    RemoteLogHub.getInstance().log(tag, LogLevel.INFO, msg)
                }

                override fun d(tag: String, msg: String) {
                    // Debug messages go through logDebug instead of log with a level.
                    RemoteLogHub.getInstance().logDebug(tag, msg)
                }

                override fun w(tag: String, msg: String) {
                    RemoteLogHub.getInstance().log(tag, LogLevel.WARN, msg)
                }
            }
        }
    }
}

// RxJava 1 has no Completable.cache(): the first subscription runs the source once and later
// subscribers get its result.
private fun Completable.cache(): Completable = toObservable<Any>().cache().toCompletable()
