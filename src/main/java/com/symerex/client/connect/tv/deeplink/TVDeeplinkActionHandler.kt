/*
 * Turns deeplink and voice flow actions on a TV client into UI navigation and playback control, as
 * one PlaybackController implementation. Navigation actions build fragments and push them through
 * the shared UiFragmentInterface, often clearing the stack first or placing a manage-recordings
 * screen underneath. Playback actions read the current media session and then either call its
 * transport controls or emulate remote key presses on the ContentSource. Timed key sequences are
 * RxJava 1 Completable chains with short delays between steps, mostly on the main thread. Lookups
 * by id or by search run on the io scheduler and report back on the main thread, and the
 * channel-surfing subscription is the only mutable field.
 */
package com.symerex.client.connect.tv.deeplink

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.fragment.app.FragmentManager

import rx.Completable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

import d.a.a.a.b.tiles.TileSection
import content.resolve.PlaybackController
import content.resolve.ContentPicker as SearchResultMatcher
import app.epg.EpgFilterSettings
import app.analytics.RemoteLogHub
import app.media.session.CustomActions
import app.captions.MediaSessionManager as MediaSessionHolder
import app.media.session.CustomActions as MediaControllerCommands
import app.alert.AlertBuilder
import app.alert.SimpleAlert.SimpleAlertBuilder
import app.content.UrlTemplateResolver
import app.content.dictionary.Dictionary as ClientDictionary
import app.animation.ContentSource
import app.client.connect.android.tv.R
import app.animation.TvControllerFragment
import app.deeplink.ContentListMapper
import app.deeplink.DeeplinkDialogButtonListener
import app.deeplink.DeeplinkErrorHandler
import app.deeplink.DeeplinkRecordAction
import app.deeplink.DeeplinkStopAction as DeeplinkResumeAction
import app.deeplink.DeeplinkSeekRelativeAction
import app.deeplink.DeeplinkSeekStepAction
import app.deeplink.DeeplinkSelectAction
import app.deeplink.SearchResultMapper
import d.a.a.a.a.i1.recordings.EpisodeRecordingDetails
import d.a.a.a.a.i1.recordings.ScheduledRecordingDetails
import app.epg.loader.FilteredLiveFragment as FilteredLiveGuideFragment
import app.epg.loader.LiveGuideFragment
import app.movies.MovieRecordingDetailsFragment
import app.recordings.NetworkSeeAllFragment
import app.channel.switching.PlaybackHelper
import app.channel.switching.PlaybackInfoOverlayFragment
import d.a.a.a.a.tvhome.playback.PlaybackFlow
import app.settings.recordings.RecentlyRecordedMoviesFragment
import app.settings.recordings.RecentlyRecordedSeriesFragment
import app.settings.recordings.ScheduledMoviesFragment
import app.settings.recordings.ScheduledEpisodesFragment
import app.settings.recordings.ScheduledSeriesFragment
import app.parental.CreatePinFragment
import app.parental.ParentalControlOptionsFragment
import app.profile.menu.LoginProfileSelectionFragment
import app.recording.ManageRecordingsFragment
import app.tv.mainmenu.MainMenuFragment
import app.tv.mainmenu.BaseFragment as UIFragment
import app.tv.mainmenu.UiFragmentInterface
import app.search.VoiceSearchFlow
import app.content.util.ContentUtils as MediaUtilsHolder

import java.util.concurrent.TimeUnit

/**
 * Handles deeplink actions on TV by changing the UI and controlling playback.
 * @param activity [Activity] from UI
 * @param mUIFragmentInterface allows to custom UI from deeplinking.
 */
class TVDeeplinkActionHandler(val activity: Activity,
                              val mUIFragmentInterface: UiFragmentInterface,
                              val uiActionHandler: ContentSource,
                              val loginController: LoginController,
                              val clientConfig: ClientConfig) : PlaybackController {
    /**
     * Holds the endless channel-surfing chain from startChannelSurfing so that stopChannelSurfing,
     * or a new start, can cancel it; null until surfing first starts.
     */
    private var subscription: Subscription? = null

    /**
     * Simple class name, used as the tag for every RemoteLogHub entry written here.
     */
    val logTag = TVDeeplinkActionHandler::class.java.simpleName

    /**
     * The UI host under the name the deeplink actions read; the same object as mUIFragmentInterface.
     */
    val uiFragmentInterface: UiFragmentInterface
        get() = mUIFragmentInterface

    /**
     * How long, in ms, the seek toast waits; passed on by the select action.
     */
    val toastDelayMs: Int
        get() = DELAY_TOAST_MESSAGE

    /**
     * Application context of the activity; toasts are shown with it, while the audio service and
     * the error dialog use the activity itself.
     */
    private val context = activity.applicationContext
    /**
     * Pause in ms after each simulated press when skipping ads, after prepareForSeek, and between
     * the relative seek and the select step.
     */
    private val SEEK_DELAY_MILLIS = 300

    /**
     * Used as a count, not a time: skipAd presses DPAD_RIGHT this many times, each followed by
     * SEEK_DELAY_MILLIS.
     */
    private val PLAYBACK_PROGRESS_MIN_JUMP = 15
    /**
     * Wait in seconds between channel-up presses in startChannelSurfing.
     */
    private val POLL_PLAYBACK_TIMEOUT_SECONDS = 5
    /**
     * One DPAD press per channel change, held for CHANNEL_KEY_DELAY_MILLIS and followed by the
     * same wait after release, about 100 ms in all.
     */
    private val CHANNEL_KEYS_TO_PRESS = 1
    private val CHANNEL_KEY_DELAY_MILLIS = 50
    /**
     * Value behind toastDelayMs; not read anywhere else in this class.
     */
    private val DELAY_TOAST_MESSAGE = 200

    // Bundle key holding the seek duration
    private val DURATION_KEY = "duration"

    /**
     * Error path for loadContentByRef: logs the throwable at ERROR and shows the generic deeplink
     * error toast.
     */
    private val subscriptionErrorHandler: (Throwable) -> Unit = { throwable ->
        RemoteLogHub.getInstance().log(logTag, LogLevel.ERROR, "Error showing deeplinking content: $throwable")
        showErrorToast()
    }

    /**
     * Resolves the watch URI into search parameters, searches on demand content and starts
     * playback of the chosen match. Returns true as soon as the search is subscribed, so failures
     * only surface as a toast, never as a false result.
     */
    override fun handleWatchCommand(flowAction: FlowAction): Boolean {
        val logInfoText = "actual watch command uri:" + flowAction.uri
        RemoteLogHub.getInstance().log(logTag, LogLevel.INFO, logInfoText)
        val formattedParams = UrlTemplateResolver().resolveTemplate(flowAction.uri)
        RemoteLogHub.getInstance().log(logTag, LogLevel.INFO, "watch command query params after formatting: $formattedParams")

        val searchRequest = SearchRequest(formattedParams)
        // without explicit types, search all on demand content
        if (searchRequest.getRefTypeSet().isEmpty()) {
            searchRequest.setRefType(SearchRequest.RefType.VOD)
            searchRequest.setRefType(SearchRequest.RefType.PROGRAM)
            searchRequest.setRefType(SearchRequest.RefType.SERIES)
        }
        // Channels are excluded unless CHANNEL was requested: a URI with no types gets VOD,
        // PROGRAM and SERIES, so excludeChannels is true, while one naming CHANNEL keeps it false.
        searchRequest.excludeChannels = !searchRequest.getRefTypeSet().contains(SearchRequest.RefType.CHANNEL)
        val resultMatcher = SearchResultMatcher()

        // The repository result goes through ContentListMapper, then SearchResultMapper with the
        // matcher, and toSingle expects exactly one emission; the search runs on io and the
        // callbacks on the main thread.
        AppManager.getModels().searchRepository.searchContent(searchRequest)
                .flatMap(ContentListMapper)
                .map(SearchResultMapper(searchRequest, resultMatcher))
                .toSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contentData: ContentData? ->
                    if (contentData == null) {
                        // A null match and a failed search (the error callback) show the same
                        // no-result toast.
                        ToastHelper.showToast(context, ClientDictionary.getInstance().getString(R.string.alexa_play_request_no_result))
                    } else {
                        // The match's own isLiveProgram flag is passed as the live argument of
                        // startPlayback.
                        PlaybackFlow.startPlayback(contentData, mUIFragmentInterface, uiActionHandler, contentData.isLiveProgram)
                    }
                }, {
                    ToastHelper.showToast(context, ClientDictionary.getInstance().getString(R.string.alexa_play_request_no_result))
                })
        return true
    }

    /**
     * Steps up one channel by emulating a DPAD_UP press, only for live content. Returns false if
     * there is no media controller, no current content, or the content is not live; the key chain
     * runs on its own and its errors go to a DeeplinkErrorHandler.
     */
    override fun nextChannel(): Boolean {
        return runWithMediaController {
            // channel keys only apply to live content
            val contentData = getCurrentContentData()
            if (contentData != null && contentData.isLiveProgram) {
                sendKeyPressWithDelay(KeyEvent.KEYCODE_DPAD_UP, CHANNEL_KEYS_TO_PRESS, CHANNEL_KEY_DELAY_MILLIS)
                        .subscribe(createErrorSubscriber())
                return@runWithMediaController true
            }
            false
        }
    }

    /**
     * Mirror of nextChannel using DPAD_DOWN.
     */
    override fun previousChannel(): Boolean {
        return runWithMediaController {
            // channel keys only apply to live content
            val contentData = getCurrentContentData()
            if (contentData != null && contentData.isLiveProgram) {
                sendKeyPressWithDelay(KeyEvent.KEYCODE_DPAD_DOWN, CHANNEL_KEYS_TO_PRESS, CHANNEL_KEY_DELAY_MILLIS)
                        .subscribe(createErrorSubscriber())
                return@runWithMediaController true
            }
            false
        }
    }

    /**
     * Acts only when the session is not in STATE_PLAYING: it calls play, then subscribes the
     * resume chain. Returns true even when playback was already running.
     */
    override fun resume(): Boolean {
        return runWithMediaController {
            if (!isPlaying) {
                it.play()
                createResumeDelay()
                        .subscribe(createErrorSubscriber())
            }
            true
        }
    }

    /**
     * Pauses only when the state is not already STATE_PAUSED (a missing state counts as not
     * paused) and CustomActions allows pausing for this controller; otherwise a toast says pause
     * is not allowed. Once a controller and content exist, it returns true in every case.
     */
    override fun pause(): Boolean {
        return runWithMediaController {
            val mediaController = MediaSessionHolder.getInstance().mediaController
            val playbackState = mediaController?.playbackState
            if (playbackState == null || playbackState.state != PlaybackStateCompat.STATE_PAUSED) {
                // current state is not paused, so we can pause
                if (mediaController != null && CustomActions.isPauseAllowed(mediaController)) {
                    it.pause()
                    // After pausing, a DPAD_CENTER press is sent through sendMediaKey unless the
                    // playback overlay is already the current fragment.
                    sendMediaKey()
                            .subscribe(createErrorSubscriber())
                } else {
                    // pause not allowed
                    val message = ClientDictionary.getInstance().getString(R.string.playback_control_pause_not_allowed_msg)
                    ToastHelper.showToast(context, message)
                }
            }
            true
        }
    }

    /**
     * Same steps as resume: play only if not already playing, then run the resume chain.
     */
    override fun play(): Boolean {
        return runWithMediaController {
            if (!isPlaying) {
                it.play()
                createResumeDelay()
                        .subscribe(createErrorSubscriber())
            }
            true
        }
    }

    /**
     * Clears the fragment stack and opens the TV_ALL category screen.
     */
    override fun playAction(flowAction: FlowAction): Boolean {
        openFragment(UIFragment.createFragmentForCategory(UIFragment.TV_ALL))
        return true
    }

    /**
     * Skip, voice results and search results all open the voice search flow with the given action
     * as its target.
     */
    override fun skipAction(flowAction: FlowAction): Boolean {
        showVoiceSearchFlow(flowAction)
        return true
    }

    override fun showVoiceResults(flowAction: FlowAction): Boolean {
        showVoiceSearchFlow(flowAction)
        return true
    }

    override fun showSearchResults(flowAction: FlowAction): Boolean {
        showVoiceSearchFlow(flowAction)
        return true
    }

    /**
     * Opens the network grid for movies on a cleared stack; showSeriesNetworks differs only in the
     * section's second argument, "networks_series".
     */
    override fun showMovieNetworks(): Boolean {
        val networkSeeAllFragment = NetworkSeeAllFragment()
        networkSeeAllFragment.moduleData = TileSection(ClientDictionary.getInstance().getString(R.string.network),
                "networks_movies",
                "app:",
                emptyList(),
                "logo_horizontal")
        openFragment(networkSeeAllFragment)
        return true
    }

    override fun showSeriesNetworks(): Boolean {
        val networkSeeAllFragment = NetworkSeeAllFragment()
        networkSeeAllFragment.moduleData = TileSection(ClientDictionary.getInstance().getString(R.string.network),
                "networks_series",
                "app:",
                emptyList(),
                "logo_horizontal")
        openFragment(networkSeeAllFragment)
        return true
    }

    /**
     * openContentDetails and showContentDetails behave the same: content loads asynchronously, so
     * true is returned before it is known whether the ref exists.
     */
    override fun openContentDetails(refType: String, refId: String): Boolean {
        loadContentByRef(refType, refId)
        return true
    }

    override fun showContentDetails(refType: String, refId: String): Boolean {
        loadContentByRef(refType, refId)
        return true
    }

    /**
     * Both the recently-recorded and the recorded movie actions open
     * RecentlyRecordedMoviesFragment on a cleared stack.
     */
    override fun showRecentlyRecordedMovies(): Boolean {
        openFragment(RecentlyRecordedMoviesFragment())
        return true
    }

    override fun showRecordedMovies(): Boolean {
        openFragment(RecentlyRecordedMoviesFragment())
        return true
    }

    /**
     * Scheduled movies, series and episodes each open their own list fragment through
     * openFragment, which clears the stack first.
     */
    override fun showScheduledMovies(): Boolean {
        openFragment(ScheduledMoviesFragment())
        return true
    }

    override fun showScheduledSeries(): Boolean {
        openFragment(ScheduledSeriesFragment())
        return true
    }

    override fun showScheduledEpisodes(): Boolean {
        openFragment(ScheduledEpisodesFragment())
        return true
    }

    override fun showRecentlyRecordedSeries(): Boolean {
        openFragment(RecentlyRecordedSeriesFragment())
        return true
    }

    /**
     * If surfing never started, the field is null and nothing happens.
     */
    override fun stopChannelSurfing(): Boolean {
        subscription?.unsubscribe()
        return true
    }

    /**
     * Cancels any earlier surfing chain first, so at most one runs. Each cycle presses DPAD_UP
     * once (about 100 ms), then holds completion for 5 s before repeat starts the next cycle, so
     * it continues until unsubscribed. Unlike nextChannel, it checks neither the media controller
     * nor live content.
     */
    override fun startChannelSurfing(): Boolean {
        subscription?.unsubscribe()
        // keep switching to the next channel at a fixed interval
        subscription = sendKeyPressWithDelay(KeyEvent.KEYCODE_DPAD_UP, CHANNEL_KEYS_TO_PRESS, CHANNEL_KEY_DELAY_MILLIS)
                .delay(POLL_PLAYBACK_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
                .repeat(Long.MAX_VALUE)
                .toObservable<Void>()
                .subscribe()
        return true
    }

    /**
     * Relies on stopAction to place manage recordings and the settings screen underneath. It then
     * opens parental options if the active profile's account has a PIN, or PIN creation otherwise.
     * Returns false when stopAction refuses (not logged in or zero quota) or there is no active
     * profile.
     */
    override fun showParentalControls(flowAction: FlowAction): Boolean {
        if (stopAction(flowAction)) {
            ProfileManager.getInstance().activeProfile?.let { activeProfile ->
                if (activeProfile.account.pin_enabled) {
                    val pinFragment = ParentalControlOptionsFragment()
                    mUIFragmentInterface.showFragment(pinFragment, false)
                    // executePendingTransactions commits the fragment at once, so it is on the
                    // stack before this method returns.
                    mUIFragmentInterface.fragmentManager.executePendingTransactions()
                } else {
                    // create pin
                    val pinFragment = CreatePinFragment()
                    mUIFragmentInterface.showFragment(pinFragment, false)
                    mUIFragmentInterface.fragmentManager.executePendingTransactions()
                }
                return true
            }
        }
        return false
    }

    /**
     * Opens a fresh VoiceSearchFlow targeting the action, first removing an existing voice search
     * screen. When the current screen is not one, back stack fragments are looked up by their
     * index as tag; a match at index i pops entry i - 1 and everything above it. For example, with
     * four entries and the voice screen tagged "2", entries 1 to 3 are popped and entry 0 stays.
     */
    private fun showVoiceSearchFlow(flowAction: FlowAction): Boolean {
        val voiceSearchFlow = VoiceSearchFlow().apply {
            this.targetFlowAction = flowAction
        }

        if (mUIFragmentInterface.uiFragment !is VoiceSearchFlow) {
            // drop an older voice search screen and everything above it
            val fragmentManager = mUIFragmentInterface.fragmentManager
            for (i in 0 until mUIFragmentInterface.fragmentManager.backStackEntryCount) {
                val fragment = fragmentManager.findFragmentByTag(i.toString()) as UIFragment?
                if (fragment is VoiceSearchFlow) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(i - 1).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    break
                }
            }
        } else {
            // The current screen is itself a voice search, so only it is removed before the new
            // one is shown.
            mUIFragmentInterface.removeCurrentFragment(true)
        }

        mUIFragmentInterface.showFragment(voiceSearchFlow, true)

        return true
    }

    /**
     * Shows the generic deeplink error toast; used when a recording or content lookup fails.
     */
    fun showErrorToast() {
        ToastHelper.showToast(context, ClientDictionary.getInstance().getString(R.string.deeplink_toast_error_message))
    }

    /**
     * Loads content off the main thread and shows its detail fragment after dismissing overlays;
     * note that loadContentById takes the id first. A null result does nothing, while an error
     * logs and toasts through subscriptionErrorHandler; the result is always true.
     */
    private fun loadContentByRef(refType: String, refId: String): Boolean {
        val contentOperation = MediaUtilsHolder.loadContentById(refId, refType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val contentAction = Action1<ContentData?> { contentData: ContentData? ->
            if (contentData != null) {
                mUIFragmentInterface.dismissOverlays(true)

                // createContentFragment may return null, and then nothing is shown.
                mUIFragmentInterface.createContentFragment(contentData, null)?.let {
                    mUIFragmentInterface.showFragment(it, true)
                }
            }
        }

        contentOperation.subscribe(contentAction, subscriptionErrorHandler)

        return true
    }

    /**
     * Opens the network category screen with the network id and a title made by capitalizing each
     * space-separated word, so "food network" becomes "Food Network".
     */
    override fun showNetwork(networkId: String, flowAction: FlowAction): Boolean {
        val bundle = Bundle()
        bundle.putString("network", networkId)
        bundle.putString("network_title", networkId.split(" ").map { word -> word.capitalize() }.joinToString(" "))

        val networkFragment = UIFragment.createFragmentForCategory("network")
        networkFragment.arguments = bundle

        mUIFragmentInterface.showFragment(networkFragment, true)
        return true
    }

    /**
     * Same arguments as showNetwork, but the screen is MOVIES_ALL when screenCategory equals
     * "moviesall" ignoring case, and TV_ALL for any other value.
     */
    override fun showNetworkCategory(networkId: String, flowAction: FlowAction, screenCategory: String): Boolean {
        val bundle = Bundle()
        bundle.putString("network", networkId)
        bundle.putString("network_title", networkId.split(" ").map { word -> word.capitalize() }.joinToString(" "))

        val categoryFragment = if (screenCategory.equals("moviesall", ignoreCase = true)) {
            UIFragment.createFragmentForCategory(UIFragment.MOVIES_ALL)
        } else {
            UIFragment.createFragmentForCategory(UIFragment.TV_ALL)
        }
        categoryFragment.arguments = bundle

        mUIFragmentInterface.showFragment(categoryFragment, true)
        return true
    }

    /**
     * Unlike loadContentByRef, a null result or a load error here opens a modal error dialog
     * rather than a toast. On success, overlays are dismissed and the UI is prepared before
     * playback starts.
     */
    override fun playContent(refType: String, refId: String): Boolean {
        MediaUtilsHolder.loadContentById(refId, refType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contentData: ContentData? ->
                    if (contentData != null) {
                        mUIFragmentInterface.dismissOverlays(true)
                        mUIFragmentInterface.prepareForPlayback()
                        PlaybackFlow.startPlayback(contentData, mUIFragmentInterface, uiActionHandler, contentData.isLiveProgram)
                    } else {
                        showPlaybackError(activity)
                    }
                }, {
                    showPlaybackError(activity)
                })
        return true
    }

    /**
     * Series are looked up with the fixed ref type "series".
     */
    override fun showSeries(seriesId: String): Boolean {
        loadContentByRef("series", seriesId)
        return true
    }

    /**
     * Overlays are dismissed before the search screen opens with the optional flow action.
     */
    override fun search(searchQuery: String, action: FlowAction?): Boolean {
        mUIFragmentInterface.dismissOverlays(true)
        mUIFragmentInterface.showSearch(action)
        return true
    }

    /**
     * The config flag picks the voice flow by replacing every "recommendations" in the URI text.
     * For example, ".../recommendations?q=x" becomes ".../popular?q=x" when
     * use_popular_voice_recommendations is true, and ".../profile_recommendations?q=x" otherwise.
     */
    override fun showRecommendations(flowAction: FlowAction): Boolean {
        if (clientConfig.getBoolean("use_popular_voice_recommendations")) {
            val uri = flowAction.uri.replace("recommendations", "popular")
            showVoiceSearchFlow(FlowAction(Uri.parse(uri)))
        } else {
            val uri = flowAction.uri.replace("recommendations", "profile_recommendations")
            showVoiceSearchFlow(FlowAction(Uri.parse(uri)))
        }
        return true
    }

    /**
     * The live screen handles the action first. The action's bundle is then merged into its
     * arguments, overwriting same-named keys and keeping the rest, before the stack is cleared and
     * the screen is shown.
     */
    override fun showLive(flowAction: FlowAction): Boolean {
        val liveFragment = UIFragment.createFragmentForCategory("live")
        liveFragment.handleFlowAction(flowAction)
        val arguments = liveFragment.arguments ?: Bundle()
        arguments.putAll(flowAction.toBundle())
        liveFragment.arguments = arguments
        openFragment(liveFragment)
        return true
    }

    override fun liveAction(flowAction: FlowAction): Boolean {
        showLive(flowAction)
        return true
    }

    /**
     * Opens manage recordings, then details for the first recording of the series, or failing that
     * the first series recording. Returns false only when manage recordings could not open; when
     * neither lookup finds anything, an error toast is shown and true is still returned.
     */
    override fun confirmLinkAction(seriesId: String, flowAction: FlowAction): Boolean {
        val isOpenFragment = openManageRecordings(flowAction, false)

        if (isOpenFragment) {
            val recordingContentData: ContentData? = if (!RecordingUtils.getRecordingsBySeriesId(seriesId).isNullOrEmpty()) {
                MediaUtilsHolder.recordingToContent(RecordingUtils.getRecordingsBySeriesId(seriesId)[0])
            } else if (!RecordingUtils.getSeriesRecordingsBySeriesId(seriesId).isNullOrEmpty()) {
                MediaUtilsHolder.dalnoVikToContentData(RecordingUtils.getSeriesRecordingsBySeriesId(seriesId)[0])
            } else {
                null
            }

            if (recordingContentData != null) {
                val scheduledRecordingDetails = ScheduledRecordingDetails().apply {
                    targetFlowAction = flowAction

                    contentData = recordingContentData
                }

                mUIFragmentInterface.showFragment(scheduledRecordingDetails, false)
                mUIFragmentInterface.fragmentManager.executePendingTransactions()

                mUIFragmentInterface.hideMenu()
            } else {
                showErrorToast()
            }

            return true
        }

        return false
    }

    /**
     * Shows episode details for the recording above manage recordings; unlike confirmLinkAction, a
     * missing recording shows the toast and returns false.
     */
    override fun startLinkAction(episodeId: String, flowAction: FlowAction): Boolean {
        val isOpenFragment = openManageRecordings(flowAction, false)

        if (isOpenFragment) {
            RecordingUtils.getRecording(episodeId)?.run {
                val contentData = MediaUtilsHolder.recordingToContent(this)

                openContentFragment(contentData, flowAction)

                return true
            }
            showErrorToast()
        }

        return false
    }

    /**
     * Same pattern for a movie recording, shown in MovieRecordingDetailsFragment with
     * showFragment's flag set to true and without hiding the menu.
     */
    override fun dismissLinkAction(movieId: String, flowAction: FlowAction): Boolean {
        val returnValue = openManageRecordings(flowAction, false)

        if (returnValue) {
            RecordingUtils.getRecording(movieId)?.let {
                val contentData = MediaUtilsHolder.recordingToContent(it)
                val movieRecordingDetailsFragment = MovieRecordingDetailsFragment().apply {
                    targetFlowAction = flowAction
                    contentData2 = contentData
                }

                mUIFragmentInterface.showFragment(movieRecordingDetailsFragment, true)

                return true
            }
            showErrorToast()
        }

        return false
    }

    /**
     * Same pattern using RecordingUtils.getDalnoVik and the episode details screen.
     */
    override fun showDalnoVik(seriesId: String, flowAction: FlowAction): Boolean {
        val returnValue = openManageRecordings(flowAction, false)

        if (returnValue) {
            RecordingUtils.getDalnoVik(seriesId)?.let {
                val contentData = MediaUtilsHolder.dalnoVikToContentData(it)
                openContentFragment(contentData, flowAction)

                return true
            }
            showErrorToast()
        }

        return false
    }

    /**
     * Seeks forward via seekByDuration with an optional "duration" string from the arguments;
     * returns false without a controller or current content.
     */
    override fun fastForward(arguments: Bundle?): Boolean {
        return runWithMediaController {
            seekByDuration(SEEK_FORWARD, arguments)
            true
        }
    }

    /**
     * Same as fastForward with SEEK_BACKWARD, so DPAD_LEFT is pressed.
     */
    override fun rewind(arguments: Bundle?): Boolean {
        return runWithMediaController {
            seekByDuration(SEEK_BACKWARD, arguments)
            true
        }
    }

    /**
     * Direct action for manage recordings; unlike the internal uses, it also hides the menu.
     */
    override fun manageRecordings(flowAction: FlowAction): Boolean {
        return openManageRecordings(flowAction, true)
    }

    /**
     * Shared base for the recording actions. Returns false when the status is anything but
     * LoggedIn (LoggingIn included) or the quota type is ZERO. Otherwise it dismisses overlays and
     * commits ManageRecordingsFragment immediately, so fragments shown next land on top of it.
     */
    private fun openManageRecordings(flowAction: FlowAction, shouldHideMenu: Boolean): Boolean {
        // not Logged in
        if (loginController.loginStatus != LoginStatus.LoggedIn) {
            return false
        }

        // 0 quota left
        if (RecordingManager.quotaType == QuotaType.ZERO) {
            return false
        }

        mUIFragmentInterface.dismissOverlays(true)

        val manageRecordingsFragment = ManageRecordingsFragment().apply {
            targetFlowAction = flowAction
        }

        mUIFragmentInterface.showFragment(manageRecordingsFragment, false)
        mUIFragmentInterface.fragmentManager.executePendingTransactions()

        if (shouldHideMenu) {
            mUIFragmentInterface.hideMenu()
        }

        return true
    }

    /**
     * Clears all fragments, then shows and commits the new one at once; always returns true.
     */
    private fun openFragment(baseFragment: UIFragment): Boolean {
        mUIFragmentInterface.clearFragments()

        mUIFragmentInterface.showFragment(baseFragment, false)
        mUIFragmentInterface.fragmentManager.executePendingTransactions()

        return true
    }

    /**
     * Episode recording details above manage recordings, committed at once, then the menu is
     * hidden.
     */
    private fun openContentFragment(contentData: ContentData, flowAction: FlowAction) {
        val episodeRecordingDetails = EpisodeRecordingDetails().apply {
            this.contentData = contentData

            targetFlowAction = flowAction
        }

        mUIFragmentInterface.showFragment(episodeRecordingDetails, false)
        mUIFragmentInterface.fragmentManager.executePendingTransactions()

        mUIFragmentInterface.hideMenu()
    }

    /**
     * For a last target of "category" (any case), a visible LiveGuideFragment already on screen
     * just takes the action and shows its category overlay; otherwise a new live guide replaces
     * the stack. Any other target must match an EPG filter display name, ignoring case, to open
     * the filtered guide; with no match it logs and returns false.
     */
    override fun toggleAction(flowAction: FlowAction): Boolean {
        val categoryName = flowAction.lastTarget
        if (categoryName.equals("category", ignoreCase = true)) {
            mUIFragmentInterface.dismissOverlays(true)
            (mUIFragmentInterface.uiFragment as? LiveGuideFragment)?.run {
                if (mUIFragmentInterface.uiFragment.isVisible) {
                    targetFlowAction = flowAction
                    showCategoryOverlay()
                    return true
                }
            }
            val liveGuideFragment = LiveGuideFragment()
            liveGuideFragment.targetFlowAction = flowAction
            openFragment(liveGuideFragment)
            return true
        }
        val existFilter = EpgFilterSettings.getInstance().filters.any {
            it.display_name.equals(categoryName, true)
        }
        if (existFilter) {
            val filterLiveGuideFragment = FilteredLiveGuideFragment().apply {
                targetFlowAction = flowAction
            }
            openFragment(filterLiveGuideFragment)
            return true
        }
        RemoteLogHub.getInstance().log(logTag, LogLevel.INFO, "cannot find the filter named : {}, aborting deeplink.", categoryName)
        return false
    }

    /**
     * Places manage recordings, then the settings category screen above it, and hides the menu;
     * returns false when manage recordings is refused.
     */
    override fun stopAction(flowAction: FlowAction): Boolean {
        val isOpenFragment = openManageRecordings(flowAction, false)

        if (isOpenFragment) {
            val baseFragment = UIFragment.createFragmentForCategory("settings")

            mUIFragmentInterface.showFragment(baseFragment, false)
            mUIFragmentInterface.fragmentManager.executePendingTransactions()

            mUIFragmentInterface.hideMenu()

            return true
        }
        return false
    }

    /**
     * Opens MOVIES_ALL on a cleared stack.
     */
    override fun dismissAction(flowAction: FlowAction): Boolean {
        openFragment(UIFragment.createFragmentForCategory(UIFragment.MOVIES_ALL))
        return true
    }

    /**
     * Trailer, ad and menu actions all go to the main menu through dispatchToFragment.
     */
    override fun trailerAction(flowAction: FlowAction): Boolean {
        return dispatchToFragment(mUIFragmentInterface, flowAction)
    }

    override fun adAction(flowAction: FlowAction): Boolean {
        return dispatchToFragment(mUIFragmentInterface, flowAction)
    }

    override fun menuAction(flowAction: FlowAction): Boolean {
        return dispatchToFragment(mUIFragmentInterface, flowAction)
    }

    /**
     * Acts only for LoggedIn or LoggingIn; other statuses return false. If ProfileManager reports
     * the user is not in home, playback is stopped through the session's transport controls before
     * profile selection is shown.
     */
    override fun showProfileSelection(): Boolean {
        val loginStatus = loginController.loginStatus
        when (loginStatus) {
            LoginStatus.LoggedIn, LoginStatus.LoggingIn -> {
                mUIFragmentInterface.dismissOverlays(true)

                if (!ProfileManager.getInstance().isUserInHome)
                    MediaSessionHolder.getInstance().mediaController?.transportControls?.stop()

                val fragment = LoginProfileSelectionFragment()

                mUIFragmentInterface.showFragment(fragment, false)
                mUIFragmentInterface.fragmentManager.executePendingTransactions()

                return true
            }
            else -> {}
        }
        return false
    }

    /**
     * Acts only when the playback overlay is the current fragment.
     */
    override fun hidePlaybackOverlay() {
        (mUIFragmentInterface.uiFragment as? PlaybackInfoOverlayFragment)?.stopPlayback()
    }

    /**
     * From API 23 (M), the music stream is muted with ADJUST_MUTE and flags 0, so no volume UI is
     * requested; older releases use setStreamMute. Without an AudioManager nothing happens, but
     * true is still returned.
     */
    override fun mute(): Boolean {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        } else {
            audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, true)
        }
        return true
    }

    /**
     * Reverse of mute, using ADJUST_UNMUTE or setStreamMute(false).
     */
    override fun unmute(): Boolean {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
        } else {
            audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, false)
        }
        return true
    }

    /**
     * Returns false only when there is no media controller; enableClosedCaptions follows the same
     * rule.
     */
    override fun disableClosedCaptions(): Boolean {
        MediaSessionHolder.getInstance().mediaController?.let { mediaController ->
            MediaControllerCommands.setClosedCaptions(mediaController, false)
            return true
        }
        return false
    }

    override fun enableClosedCaptions(): Boolean {
        MediaSessionHolder.getInstance().mediaController?.let { mediaController ->
            MediaControllerCommands.setClosedCaptions(mediaController, true)
            return true
        }
        return false
    }

    /**
     * Starts initial playback through a new PlaybackHelper and returns true without checking the
     * outcome.
     */
    override fun startPlayback(): Boolean {
        PlaybackHelper(mUIFragmentInterface, uiActionHandler).startInitialPlayback(true)
        return true
    }

    /**
     * Goes to live by replaying the channel of the current content; returns false when that
     * channel id finds no channel.
     */
    override fun goToLivePoint(): Boolean {
        return runWithMediaController {
            val contentData = getCurrentContentData()
            val channelId = contentData?.channelId
            val channel = AppManager.getModels().channelManager.getChannelById(channelId)

            if (channel != null) {
                PlaybackHelper(mUIFragmentInterface, uiActionHandler).playContent(MediaUtilsHolder.channelToContentData(channel))
                return@runWithMediaController true
            }
            false
        }
    }

    /**
     * Seeks the session to position 0.
     */
    override fun startover(): Boolean {
        return runWithMediaController {
            it.seekTo(0L)
            true
        }
    }

    /**
     * Needs the recordings feature flag and content whose isRecordable() is exactly true. A
     * DPAD_CENTER press (skipped when the overlay is current) is then followed by
     * DeeplinkRecordAction; otherwise it returns false.
     */
    override fun record(): Boolean {
        return runWithMediaController {
            val contentData = getCurrentContentData()
            if (FeatureFlags.enableRecordings && contentData != null && contentData.isRecordable() == true) {
                sendMediaKey()
                        .andThen(Completable.fromAction(DeeplinkRecordAction(this, contentData)))
                        .subscribe()
                return@runWithMediaController true
            }
            false
        }
    }

    /**
     * For non-live content, it presses DPAD_CENTER and waits 800 ms, then sends 15 DPAD_RIGHT
     * presses at 300 ms each plus a release after 300 ms (4.8 s), then runs the resume chain. The
     * resume action thus runs about 5.6 s after the call.
     */
    override fun skipAd(): Boolean {
        return runWithMediaController {
            // ads can only be skipped outside of live content
            val contentData = getCurrentContentData()
            if (contentData == null || !contentData.isLiveProgram) {
                sendMediaKey()
                        .andThen(sendKeyPressWithDelay(KeyEvent.KEYCODE_DPAD_RIGHT, PLAYBACK_PROGRESS_MIN_JUMP, SEEK_DELAY_MILLIS))
                        .andThen(createResumeDelay())
                        .subscribe(createErrorSubscriber())
                return@runWithMediaController true
            }
            false
        }
    }

    /**
     * Same screen and stack handling as dismissAction.
     */
    override fun showAllMovies(): Boolean {
        openFragment(UIFragment.createFragmentForCategory(UIFragment.MOVIES_ALL))
        return true
    }

    override fun showAllTvShows(): Boolean {
        openFragment(UIFragment.createFragmentForCategory(UIFragment.TV_ALL))
        return true
    }

    /**
     * Gate for the playback commands: runs the block with the session's transport controls only
     * when a media controller exists and the session has current content; otherwise it returns
     * false without running the block.
     */
    private fun runWithMediaController(block: (MediaControllerCompat.TransportControls) -> Boolean): Boolean {
        val transportControls = MediaSessionHolder.getInstance().mediaController?.transportControls
        // ensure current content is valid
        if (transportControls != null && getCurrentContentData() != null) {
            return block.invoke(transportControls)
        }
        return false
    }

    /**
     * Emulates one remote key press, DPAD_CENTER by default, subscribed on the main thread. When
     * the playback overlay is already current, it completes at once without a key. After the
     * press, completion is held 800 ms, so chained steps start later.
     */
    private fun sendMediaKey(keyCode: Int = KeyEvent.KEYCODE_DPAD_CENTER): Completable {
        if (mUIFragmentInterface.uiFragment is PlaybackInfoOverlayFragment) {
            return Completable.complete()
        }
        return Completable.fromAction {
            // send a key down/up pair through the UI action handler
            uiActionHandler.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            uiActionHandler.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }
                .subscribeOn(AndroidSchedulers.mainThread())
                .delay(800L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * Current content of the active session; null when there is no session, no session model or no
     * content.
     */
    private fun getCurrentContentData(): ContentData? {
        return MediaSessionHolder.getInstance().currentSession?.sessionModel?.currentContent
    }

    /**
     * Calls prepareForSeek on the overlay, if current, at subscription time, then holds completion
     * 300 ms on the main thread.
     */
    fun createPlaybackDelay(): Completable {
        return Completable.fromAction {
            (mUIFragmentInterface.uiFragment as? PlaybackInfoOverlayFragment)?.prepareForSeek()
        }.delay(SEEK_DELAY_MILLIS.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * DeeplinkResumeAction runs as soon as this is subscribed; the 300 ms delay only postpones
     * completion, which matters when it is chained, as in skipAd.
     */
    private fun createResumeDelay(): Completable {
        return Completable.fromAction(DeeplinkResumeAction(this))
                .delay(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    }

    /**
     * True only for STATE_PLAYING; buffering, paused, or a missing controller or state all count
     * as not playing, so resume and play call play() in those cases.
     */
    val isPlaying: Boolean
        get() {
            val mediaController = MediaSessionHolder.getInstance().mediaController
            val playbackState = mediaController?.playbackState
            if (playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                return true
            }
            return false
        }

    /**
     * A new DeeplinkErrorHandler bound to this handler for each chain.
     */
    private fun createErrorSubscriber() = DeeplinkErrorHandler(this)

    /**
     * Any direction other than SEEK_BACKWARD maps to DPAD_RIGHT. With a missing or blank duration,
     * it presses the key, runs prepareForSeek and waits, then runs a single-step action. With "30"
     * forward, it presses DPAD_RIGHT, waits 300 ms, runs DeeplinkSeekRelativeAction(this, 1, 30),
     * waits 300 ms on the computation scheduler, then starts DeeplinkSelectAction from that
     * thread.
     */
    private fun seekByDuration(seekDirection: Int, extras: Bundle?) {
        val seekKeyCode = if (seekDirection != SEEK_BACKWARD) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT
        val seekingDuration = extras?.getString(DURATION_KEY)
        if (seekingDuration == null || seekingDuration.isBlank()) {
            // no duration given, seek by a single step
            sendMediaKey(seekKeyCode)
                    .andThen(createPlaybackDelay())
                    .andThen(Completable.fromAction(DeeplinkSeekStepAction(this, seekDirection)))
                    .subscribe(createErrorSubscriber())
        } else {
            val durationText = extras?.getString(DURATION_KEY)
            // parseInt throws NumberFormatException for non-numeric text such as "10s"; this
            // happens on the caller's thread, before any chain is subscribed.
            val duration = if (durationText == null || durationText.isBlank()) 0 else Integer.parseInt(durationText)
            sendMediaKey(seekKeyCode)
                    .andThen(createPlaybackDelay())
                    .andThen(Completable.fromAction(DeeplinkSeekRelativeAction(this, seekDirection, duration))
                            .delay(SEEK_DELAY_MILLIS.toLong(), TimeUnit.MILLISECONDS))
                    .andThen(Completable.fromAction(DeeplinkSelectAction(this)))
                    .subscribe(createErrorSubscriber())
        }
    }

    /**
     * Presses the key down the given number of times with a delay after each press, then releases it.
     */
    private fun sendKeyPressWithDelay(keyCode: Int,
                                      keyRepeats: Int,
                                      keyDelay: Int): Completable {
        // Each press is one subscription to the delayed down action, so repeat(keyRepeats) gives
        // keyRepeats downs, each followed by keyDelay ms, then one release followed by keyDelay
        // ms. For example, 15 presses at 300 ms take about 4.8 s.
        val delayMillis = keyDelay.toLong()
        return Completable.fromAction {
            uiActionHandler.onKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        }.delay(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .repeat(keyRepeats.toLong())
                .andThen(Completable.fromAction {
                    uiActionHandler.onKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
                }.delay(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
    }

    /**
     * Logs at ERROR and shows a cancelable dialog with a single OK button on the given activity,
     * with DeeplinkDialogButtonListener bound to this handler.
     */
    private fun showPlaybackError(activity: Activity) {
        RemoteLogHub.getInstance().log(logTag, LogLevel.ERROR, "Playback deeplink failed: ")
        val alertBuilder: AlertBuilder = SimpleAlertBuilder()
        alertBuilder.titleId = R.string.deeplink_error_title
        alertBuilder.messageId = R.string.deeplink_error_message
        alertBuilder.positiveButtonTextId = R.string.ok
        alertBuilder.cancelable = true
        alertBuilder.buttonListener = DeeplinkDialogButtonListener(this)
        alertBuilder.build().show(activity)
    }

    companion object {
        /**
         * SEEK_FORWARD and SEEK_BACKWARD are passed to the seek actions as +1 and -1.
         */
        private const val SEEK_FORWARD = 1
        private const val SEEK_BACKWARD = -1

        @JvmStatic
        fun dispatchToFragment(mUIFragmentInterface: UiFragmentInterface, flowAction: FlowAction): Boolean {
            mUIFragmentInterface.showMainMenu()
            val fragment = mUIFragmentInterface.uiFragment
            if (fragment is MainMenuFragment) {
                fragment.handleFlowAction(flowAction)
                return true
            }
            return false
        }
    }
}
