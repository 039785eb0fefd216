/*
 * Runs a once-a-minute blackout check for the current channel and applies each new policy to the
 * playback session. An Rx interval drops ticks after the program end (BlackoutTickFunc), fetches
 * one policy per tick in order (BlackoutPoliciesFunc), drops ERROR results and repeats, then on
 * the main thread shows an overlay, a fallback stream or the normal stream. Callers must set
 * channel, and may set rangeChecker, before startBlackoutTimer; stopBlackoutTimer clears all of
 * that state. The range checker reports whole-program results back through onRangeChecked, and the
 * subscriber marks the range checker's latest program as blacked out once a blackout is applied.
 */
package app.blackout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import app.analytics.RemoteLogHub
import app.base.AppServices
import app.base.AppStrings
import app.content.dictionary.Dictionary
import app.deeplink2.DeepLinkUrls
import d.a.a.a.b.epg.ChannelItem
import app.extensions.toBlackoutString
import app.media.session.PlaybackSession
import app.track.model.StringUtils
import com.google.android.exoplayer2.util.UriUtil
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel.DEBUG
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel.ERROR
import com.symerex.client.connect.core.media.blackout.Blackout
import com.symerex.client.connect.core.media.blackout.BlackoutOverlayView
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.mediaengine.VideoView
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import java.util.concurrent.TimeUnit

/**
 * Blackout Controller: Responsible for polling input from "BlackoutSession" to know when
 * blackouts should be checked for and calling back into the live blackouts api to check if a
 * channel is blacked out.
 *
 * Determines content blackout as follows:
 *
 * Every minute, checks if we are at or past the end of the current program
 *
 * Every minute, check zip code provider for user zipcode
 *
 * Every minute, use the zip code and hit the blackouts endpoint to determine if the current
 * channel is blacked out
 *
 */

class BlackoutController(val session: BlackoutSession, val callback: BlackoutCallback,
                         val blackoutApi: BlackoutPolicyProvider,
                         val context: Context,
                         val mediaControlsEnabled: Boolean) : BlackoutRangeChecker.RangeCheckListener {

    /**
     * Holds the running interval; it is replaced on each start and nulled on stop, so at most one
     * timer feeds this controller.
     */
    var timerSubscription: Subscription? = null
    /**
     * Must be set before startBlackoutTimer: a null channel makes the tick's request fail, which
     * ends the timer. stopBlackoutTimer clears it again.
     */
    var channel: ChannelItem? = null


    /**
     * Set from outside; the timer subscriber updates its latestProgram, and stopBlackoutTimer
     * cancels its request and drops it.
     */
    var rangeChecker: BlackoutRangeChecker? = null
    /**
     * True while the last applied policy was anything but NONE; its previous value decides whether
     * a NONE policy must restore normal playback.
     */
    var blackoutActive: Boolean = false


    /**
     * Range-check results arrive on an IO scheduler thread, so the toast is posted here to reach
     * the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // Stops the blackout timer when playback reports an error
    val mediaControllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        // An errored player ends the polling so no more policies are applied to it; nothing here
        // restarts the timer.
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (state != null && state.state == PlaybackStateCompat.STATE_ERROR) {
                stopBlackoutTimer()
            }
        }
    }

    /**
     * Called by the range checker, and by the timer subscriber when it upgrades a program to
     * blacked out. Shows the partial-blackout toast only when media controls are enabled, the
     * program is blacked out and its end has not passed yet.
     */
    override fun onRangeChecked(blackedOut: Boolean) {
        if (mediaControlsEnabled) {
            if (blackedOut && isBeforeProgramEnd()) {
                mainHandler.post {
                    val text = Dictionary.getInstance().getString(AppStrings.partial_blackout_media_control)
                    // Tell the user about the partial blackout
                    ToastHelper.showForDuration(context, text,
                            7.toLong(), null)
                }
            }
        }
    }

    /***
     * Signals to controller that blackout timer should begin
     */

    fun startBlackoutTimer() {
        RemoteLogHub.getInstance().log(TAG, DEBUG, "Setting up blackout timer for channel ${channel?.let { it.toBlackoutString() }}")
        // Cancels any earlier timer so a restart never leaves two loops applying policies.
        timerSubscription?.unsubscribe()

        // The first tick fires at once, then every 60 seconds. concatMap waits for each request
        // before starting the next, so results keep tick order; distinctUntilChanged uses Blackout
        // equality, so an unchanged policy is applied only once.
        timerSubscription = Observable.interval(0, BLACKOUT_UPDATE_RATE_SECONDS, TimeUnit.SECONDS)
                .filter(BlackoutTickFunc(this))
                .concatMap(BlackoutPoliciesFunc(this))
                .filter(NotErrorFilter)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    RemoteLogHub.getInstance().log(TAG, DEBUG, "Applying blackout policy: $it for channel: ${channel?.let { it1 -> it1.toBlackoutString() }}")
                    // Captured before blackoutActive is overwritten, so the NONE branch can tell
                    // an ended blackout from a steady unrestricted state.
                    val previouslyBlackedOut = blackoutActive
                    blackoutActive = it.type != Blackout.Type.NONE
                    // Records whether the stream or view changed: IMAGE and TEXT always yield
                    // true, MEDIA and a NONE after a blackout yield the result of
                    // authorizeAndStart, and NONE without a prior blackout yields false.
                    val mediaUpdated = when (it.type) {
                        Blackout.Type.NONE -> {
                            // end the blackout
                            if (previouslyBlackedOut) {
                                // callback must be a PlaybackSession.BlackoutOverlayListener;
                                // otherwise the cast throws and the subscription's error handler
                                // stops the timer.
                                val listener = callback as PlaybackSession.BlackoutOverlayListener
                                val videoPlayer = listener.playbackSession.player
                                RemoteLogHub.getInstance().log("b0", DEBUG, "stop black out in ${videoPlayer.sessionType}")
                                // Detaches the session helper before playback is restored and the
                                // stream restarted.
                                videoPlayer.removeListener(listener.playbackSession.sessionHelper)
                                if (videoPlayer.sessionType == MediaSessionType.PIP) {
                                    (videoPlayer.container as VideoView).surfaceView.visibility = View.VISIBLE
                                }
                                // restorePlayback runs later on the player's own handler, not
                                // inline in this subscriber.
                                videoPlayer.mainHandler.post { videoPlayer.restorePlayback() }
                                // drop the fallback media id before switching back
                                val alternateMediaId = listener.playbackSession.currentRequest.uri.getQueryParameter("alternate_media_id")
                                var uri = listener.playbackSession.currentRequest.uri
                                // The MEDIA branch appends this parameter; removing it makes the
                                // restarted request target the regular channel stream. When it is
                                // absent the current uri is reused unchanged.
                                if (StringUtils.isNotEmpty(alternateMediaId)) {
                                    uri = UriUtil.removeQueryParameter(listener.playbackSession.currentRequest.uri, "alternate_media_id")
                                }
                                val playbackSession = listener.playbackSession
                                // The main session keeps its existing options; every other session
                                // type gets options rebuilt from the session.
                                if (playbackSession.sessionType == MediaSessionType.MAIN) {
                                    playbackSession.authorizeAndStart(uri, playbackSession.playbackOptions)
                                } else {
                                    playbackSession.authorizeAndStart(uri, PlaybackSession.buildOptions(playbackSession))
                                }
                            } else {
                                false
                            }
                        }
                        Blackout.Type.IMAGE -> {
                            val image = if (it.type == Blackout.Type.IMAGE) {
                                if (it.argument.isEmpty()) {
                                    // in case BE does not send url, use default one
                                    AppServices.getClientConfig().getString("blackout_default_image")
                                } else {
                                    it.argument
                                }
                            } else {
                                throw IllegalStateException("Calling getImageUrl() on non-image type!")
                            }
                            // create overlay view
                            val view = BlackoutOverlayView(Blackout.Type.IMAGE, image,
                                    context)
                            (callback as PlaybackSession.BlackoutOverlayListener).showBlackoutOverlay(view)
                            true
                        }
                        Blackout.Type.TEXT -> {
                            // create overlay view
                            val text = Dictionary.getInstance().getString(AppStrings.alert_blackout_message)
                            val view = BlackoutOverlayView(Blackout.Type.TEXT, text,
                                    context)
                            (callback as PlaybackSession.BlackoutOverlayListener).showBlackoutOverlay(view)
                            true
                        }
                        Blackout.Type.MEDIA -> {
                            val altMediaId = (if (it.type == Blackout.Type.MEDIA) {
                                // the argument is the content (media) id of the blackout fallback
                                it.argument
                            } else {
                                throw IllegalStateException("Calling getMedia() on non-media type!")
                            })
                            val listener = callback as PlaybackSession.BlackoutOverlayListener
                            val mediaStats = RemoteLogHub.getInstance().mediaStats
                            // Records why the current video ends before the fallback stream
                            // replaces it.
                            mediaStats.VideoEndReason = "SYSTEM_INTERRUPT"
                            mediaStats.VideoEndReasonDetail = "blackout_restrictions"
                            // Prefers the playing content's channel id; without channel info it is
                            // empty, and the uri below then uses the current request's id instead.
                            val channelId = if (listener.playbackSession.sessionModel.currentContent?.channelInfo != null) {
                                listener.playbackSession.sessionModel.currentContent!!.channelInfo.id
                            } else {
                                ""
                            }
                            // Builds a live TV playback uri for the channel and appends the
                            // fallback id as alternate_media_id, which the NONE branch strips
                            // again when the blackout ends.
                            val uri = android.net.Uri.parse(DeepLinkUrls.playbackUrl(MediaConstants.MEDIA_TYPE.LIVE, MediaConstants.MEDIA_CLASS.TV.text,
                                    if (!StringUtils.isNotEmpty(channelId)) listener.playbackSession.currentRequest.id else channelId, -1L))
                                    .buildUpon()
                                    .appendQueryParameter("alternate_media_id", altMediaId)
                                    .build()
                            val playbackSession = listener.playbackSession
                            // Same option choice as in the NONE branch.
                            if (playbackSession.sessionType == MediaSessionType.MAIN) {
                                playbackSession.authorizeAndStart(uri, playbackSession.playbackOptions)
                            } else {
                                playbackSession.authorizeAndStart(uri, PlaybackSession.buildOptions(playbackSession))
                            }
                        }

                        Blackout.Type.ERROR -> {
                            throw IllegalStateException("ERROR state is not allowed in applyPolicy, it is filtered out already")
                        }
                    }

                    // Once a blackout is active, mark the latest checked program as blacked out
                    rangeChecker?.apply {
                        // Runs only when a range check has stored a program; blackedOut is the
                        // range result as it stood before this update.
                        latestProgram?.let { (program, blackedOut) ->
                            if (blackoutActive) {
                                RemoteLogHub.getInstance()
                                        .log(BLACKOUT_RANGE_TAG, DEBUG,
                                                "Blackout started! Marking current program as blacked out until it ends! ${describeProgram(program)}")
                                // Overwrites the range result with true for this program, whatever
                                // the range check said.
                                latestProgram = Pair(program, true)

                                // Notifies only on a false-to-true change, so a program the range
                                // check already found blacked out does not trigger a second toast.
                                if (!blackedOut) {
                                    listener.onRangeChecked(true)
                                }
                            }
                        }
                    }
                    // report the new blackout state once the media has been switched
                    if (mediaUpdated) {
                        RemoteLogHub.getInstance().log(TAG, DEBUG, "Media switched to ${it.argument}")
                        // Skipped if channel is null; otherwise the dispatcher gets the channel,
                        // the session type and the new blackout flag.
                        channel?.let { channel ->
                            val playbackSession = (callback as PlaybackSession.BlackoutOverlayListener).playbackSession
                            playbackSession.callbackDispatcher.onChannelPlayback(channel, playbackSession.sessionType, blackoutActive)
                        }
                    }
                }, { throwable ->
                    stopBlackoutTimer()
                    // The timer is already stopped here, so a failed tick ends polling until
                    // startBlackoutTimer is called again with a channel set.
                    RemoteLogHub.getInstance()
                            .log(TAG, ERROR, "Error while setting up blackout timer: $throwable")
                    Crashlytics.logException(throwable)
                },
                BlackoutCompleteAction)
    }

    /***
     * Stops the blackout timer and releases held resources
     */
    fun stopBlackoutTimer() {
        // Logs the state before it is cleared.
        RemoteLogHub.getInstance().logDebug(TAG, "Stop() called! Current state: ${this.toString()}")
        timerSubscription?.unsubscribe()
        timerSubscription = null
        // Cancels any pending range request and forgets its program, so no late result reaches the
        // listener.
        rangeChecker?.apply {
            // Cancel range check
            rangeSubscription?.unsubscribe()
            rangeSubscription = null
            latestProgram = null
        }

        // After this, startBlackoutTimer needs channel, and rangeChecker if wanted, set again.
        rangeChecker = null

        blackoutActive = false
        channel = null
    }

    /**
     * Used by the stop log to capture the state being torn down.
     */
    override fun toString(): String {
        return "BlackoutController state: (" +
                "Timer exists=${timerSubscription != null}, " +
                "Channel=${channel?.let { it.toBlackoutString() }}, " +
                "BlackoutRangeChecker=$rangeChecker, " +
                "IsBlackoutActive=$blackoutActive" +
                ")"
    }

    /**
     * Used by Blackouts to check the timestamp at which we should be requesting blackout from
     */
    interface BlackoutSession {
        /**
         * Seconds: compared with program end times and multiplied by 1000 for the policy request.
         */
        fun getCurrentTime(): Long
    }

    interface BlackoutCallback {
        fun showBlackoutOverlay(blackoutOverlayView: BlackoutOverlayView): Boolean
    }

    /**
     * Passed as the completion handler; an interval stream does not complete on its own.
     */
    object BlackoutCompleteAction : Action0 {
        override fun call() {
            RemoteLogHub.getInstance().log(TAG, DEBUG, "Blackout controller onComplete() called!")
        }
    }

    /**
     * session must be a PlaybackSession.BlackoutTimeSource or the cast throws. A recording's
     * end_time plus its post-roll value takes precedence over program data; with neither, the end
     * is Long.MAX_VALUE and this is always true. Example: end_time 3600, post_roll_duration "120"
     * and current time 3700 give 3700 < 3720, so true.
     */
    fun isBeforeProgramEnd(): Boolean {
        val timeSource = session as PlaybackSession.BlackoutTimeSource
        val currentTime = timeSource.getCurrentTime()
        val recording = timeSource.playbackSession.sessionModel?.recording
        val programEndTimeSecs = if (recording != null) {
            recording.end_time + if (recording.post_roll_duration.isNotEmpty())
                recording.post_roll_duration.toLong() else 0
        } else {
            timeSource.playbackSession.sessionModel?.programData?.end_time ?: Long.MAX_VALUE
        }

        return currentTime < programEndTimeSecs
    }

    companion object {
        private const val TAG = "BlackoutController"
        private const val BLACKOUT_RANGE_TAG = "BlackoutRangeChecker"
        /**
         * Period of the polling interval.
         */
        private const val BLACKOUT_UPDATE_RATE_SECONDS = 60L
    }
}
