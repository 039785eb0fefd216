/*
 * Holds the internal playback state of one session and mirrors it into the platform
 * MediaSessionCompat as a PlaybackStateCompat. setState must run on the main thread. It stores a
 * changed state and calls refreshState, which publishes PLAYING for State.PLAYING and otherwise
 * resets the start position and publishes STOPPED. publishPlaybackState works out the allowed
 * actions from the session model and fills extras with the error code, start position, loading
 * flag and buffering cause. It also switches the platform session's active flag. Errors go through
 * reportError, which publishes STATE_ERROR and then moves to STOPPED without publishing again.
 */
package app.media.session

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import app.analytics.RemoteLogHub
import app.captions.PlaybackAlerts
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.crashlytics.Crashlytics

internal class SessionStateManager(private val session: PlaybackSession) {

    /** The current state of the media session.  */
    private var currentState = State.STOPPED

    val state: State
        get() = currentState

    val isReadyToPlay: Boolean
        get() {
            val launchParams = session.playbackOptions
            // A null options object or a null model gives false, so autoplay needs both set and
            // the model playable.
            return launchParams?.autoPlay == true && session.sessionModel?.isPlayable == true
        }

    init {
        // This runs during construction, so the session's mediaSession must already be usable.
        // With the initial STOPPED state, it sets startPosition to -1 and publishes STATE_STOPPED.
        refreshState(true)
    }

    /**
     * Updates the media session state on a change to the state machine and notifies the session framework.
     *
     * @param newState the new state being reported
     */
    @JvmOverloads
    fun setState(newState: State, notifyListeners: Boolean = true) {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw AssertionError("May only set state from main thread")
        }

        // Setting the current state again does nothing: nothing is logged and nothing is
        // published.
        if (state == newState) {
            return
        }

        val msg = StringBuilder("set state ")
            .append(state)
            .append(" -> ")
            .append(newState)
            .append(", current player ")
            .append(session.player)
            .toString()

        RemoteLogHub.getInstance().log(
            "SessionStateManager",
            LogLevel.VERBOSE,
            msg
        )

        currentState = newState
        refreshState(notifyListeners)
    }

    fun refreshState(notifyListeners: Boolean) {

        // Only PLAYING maps to a playing platform state; every other internal state, loading ones
        // included, is published as STATE_STOPPED.
        if (state == State.PLAYING) {

            if (notifyListeners) {
                publishPlaybackState(PlaybackStateCompat.STATE_PLAYING)
            }
            return
        }

        // The -1 reaches controllers through the INITIAL_POSITION_SECS extra on the next publish.
        session.startPosition = -1

        if (notifyListeners) {
            publishPlaybackState(PlaybackStateCompat.STATE_STOPPED)
        }
    }

    fun onError(error: Throwable) {
        // An error that is not a PlaybackException, or has no error type, reports code 0.
        val code = (error as? PlaybackException)?.mPlaybackErrorType?.toLong() ?: 0L
        Crashlytics.logException(error)
        // The activity reference may be cleared, so the message may be built with a null context.
        val context = session.activityRef.get() as Context?
        val msg = PlaybackAlerts.getErrorMessage(context, error)
        // logError is false because the exception was already sent to Crashlytics just above.
        reportError(msg, code, false, null)
    }

    fun reportError(
        msg: String?,
        errorCode: Long,
        logError: Boolean,
        diagnosticCode: String?
    ) {

        // The hex form is used only in the log: for example, 255 becomes "ff". The published state
        // carries the decimal long.
        val code = errorCode.toString(16)
        val message = "error occurred during media playback: code $code message = \"$msg\""

        RemoteLogHub.getInstance().log(
            "SessionStateManager",
            LogLevel.ERROR,
            message
        )

        if (logError) {
            Crashlytics.logException(Exception(message))
        }

        // The order matters. setState is then called with notifyListeners false, so STATE_ERROR
        // stays the last published state instead of being overwritten by STOPPED. Because of
        // setState, reportError must also run on the main thread.
        publishPlaybackState(PlaybackStateCompat.STATE_ERROR, msg, errorCode, diagnosticCode)

        setState(State.STOPPED, false)
    }

    fun publishPlaybackState(
        stateEnum: Int,
        errorMessage: String? = null,
        errorCode: Long = 0,
        diagnosticCode: String? = null
    ): Long {

        // The position is read once, so the published state, the log line and the return value all
        // agree.
        val playbackPosition = playbackPosition

        val model = session.sessionModel
        // With no model, or once the session is STOPPED, only play-from-URI is offered.
        val t = if (model != null && state != State.STOPPED) {
            var actions = PlaybackStateCompat.ACTION_PLAY_FROM_URI or PlaybackStateCompat.ACTION_STOP
            // pausing is offered for the first three media types, for the first one only when the content allows it
            val pausable = when (model.mediaType.ordinal) {
                0 -> model.isCatchupOrStartOver || model.currentContent?.channelInfo?.timeshiftEnabled == true
                1, 2 -> true
                else -> false
            }
            if (pausable) {
                actions = actions or PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PAUSE
            }
            // Seeking is added only when isReadyToPlay holds. For example, a pausable, ready
            // session offers PLAY_FROM_URI, STOP, PLAY_PAUSE, PAUSE and SEEK_TO.
            if (isReadyToPlay) actions or PlaybackStateCompat.ACTION_SEEK_TO else actions
        } else {
            PlaybackStateCompat.ACTION_PLAY_FROM_URI
        }

        val msg = "$session set media session playback state to $state " +
                "time ${playbackPosition}ms"

        RemoteLogHub.getInstance().log(
            "SessionStateManager",
            LogLevel.VERBOSE,
            msg
        )

        val extrasBundle = Bundle()
        extrasBundle.putLong(
            "ERRORCODE",
            errorCode
        )
        extrasBundle.putLong(
            "INITIAL_POSITION_SECS",
            session.startPosition
        )
        // Every state other than STOPPED and PLAYING counts as loading. Identity comparison of
        // enum constants behaves like equality here.
        extrasBundle.putBoolean(
            "LOADING",
            state !== State.STOPPED && state !== State.PLAYING
        )

        diagnosticCode?.let {
            extrasBundle.putString(
                "DIAGNOSTIC_CODE", it
            )
        }

        // The buffering cause is attached only for STATE_BUFFERING and only while a player exists.
        if (stateEnum == PlaybackStateCompat.STATE_BUFFERING) {
            val player = session.player
            if (player != null) {
                extrasBundle.putSerializable(
                    "BUFFERING_CAUSE",
                    player.bufferingStatus
                )
            }
        }

        // Speed 1 with the elapsed-realtime stamp lets controllers extrapolate the position.
        // setErrorMessage gets the code truncated to Int, while the ERRORCODE extra keeps the full
        // long.
        val stateBuilder = PlaybackStateCompat.Builder()
            .setState(stateEnum, playbackPosition, 1f, SystemClock.elapsedRealtime())
            .setActions(t)
            .setErrorMessage(errorCode.toInt(), errorMessage)
            .setActiveQueueItemId(-1)
            .setExtras(extrasBundle)
            .build()

        val stateMsg = "setting playback state $stateBuilder"
        RemoteLogHub.getInstance().log(
            "SessionStateManager",
            LogLevel.VERBOSE,
            stateMsg
        )
        session.mediaSession.setPlaybackState(stateBuilder)

        // Only STOPPED, ERROR and NONE deactivate the platform session; BUFFERING or PLAYING, for
        // example, keep it active.
        val active = stateEnum != PlaybackStateCompat.STATE_STOPPED &&
                stateEnum != PlaybackStateCompat.STATE_ERROR &&
                stateEnum != PlaybackStateCompat.STATE_NONE

        // setActive also notifies the session's active-change listeners.
        session.mediaSession.isActive = active

        return playbackPosition
    }

    /**
     * The result is in milliseconds, or -1 when there is no player, the player holds different
     * content than the model's selection, or live program or recording data is missing.
     */
    val playbackPosition: Long
        get() {

            val player = session.player
            if (player != null) {
                val currentContentId = player.contentId
                val selectedContentId = session.sessionModel?.currentContent?.contentId
                // Both ids can be null, and null equal to null counts as a match.
                if (currentContentId == selectedContentId) {

                    if (session.sessionModel?.mediaType == MEDIA_TYPE.LIVE) {
                        // live position is measured from the start of the current program
                        val programData = session.sessionModel?.getProgramData()
                        if (programData != null) {
                            // Player time and program start are both multiplied by 1000 before
                            // subtracting. For example, player 1000 and start 940 give 60000, and
                            // a player time before the start is clamped to 0.
                            val playerTime = player.getMediaTime2().toLong() * 1000
                            val programStartTime = programData.start_time * 1000
                            val playbackPosition = Math.max(0L, playerTime - programStartTime)
                            val logMessage = StringBuilder()
                                .append("player time ")
                                 .append(playerTime)
                                 .append("ms")
                                 .append(" program start time ")
                                 .append(programStartTime)
                                 .append("ms")
                                 .append(" media session time ")
                                 .append(playbackPosition)
                                 .append("ms")
                            RemoteLogHub.getInstance().log(
                                "SessionStateManager",
                                LogLevel.VERBOSE,
                                logMessage.toString()
                            )
                            return playbackPosition
                        }
                    } else if (session.sessionModel?.mediaType == MEDIA_TYPE.RECORDING) {
                        // recording position is measured from the start of the recording
                        val recording = session.sessionModel?.getRecording()
                        if (recording != null) {

                            // This is the same calculation as for live, measured from the
                            // recording start: player 500 and start 520 clamp to 0.
                            val playerTime = player.getMediaTime2().toLong() * 1000
                            val recordingStartTime = recording.recording_start_time * 1000
                            val playbackPosition = Math.max(0L, playerTime - recordingStartTime)
                            val logMessage = StringBuilder()
                                 .append("player time ")
                                 .append(playerTime)
                                 .append("ms")
                                 .append(" recording start time ")
                                 .append(recordingStartTime)
                                 .append("ms")
                                 .append(" media session time ")
                                 .append(playbackPosition)
                                 .append("ms")
                            RemoteLogHub.getInstance().log(
                                "SessionStateManager",
                                LogLevel.VERBOSE,
                                logMessage.toString()
                            )
                            return playbackPosition
                        }
                    } else {
                        // Other media types use the player time multiplied by 1000, with no offset
                        // and no clamping.
                        return player.getMediaTime2().toLong() * 1000
                    }
                }
            }

            return -1
        }

}
