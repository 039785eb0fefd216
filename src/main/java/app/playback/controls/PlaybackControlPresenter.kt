/*
 * Keeps a playback control bar in step with a MediaControllerCompat session: it reads state,
 * metadata and the current session item, then pushes duration, seek range, seek position and
 * button visibility into a PlaybackControlsView. attach registers a callback on a main-thread
 * handler and detach removes it; the callback does nothing until attached is true, and then
 * recomputes controls, seek position and seek range on each state change. Seek ranges are built
 * per media type (live, recording, everything else as VOD) as millisecond offsets. After a user
 * seek, a five-second timer turns auto-resume back on, while suspendAutoResume turns it off and
 * stops seek-position updates from state changes.
 */
package app.playback.controls

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.analytics.RemoteLogHub
import app.base.AppServices
import app.captions.MediaSessionManager as MediaSessionHolder
import app.captions.PlaybackAlerts
import app.captions.ReceiverOwner as PlaybackUtils
import app.content.AppUtils as FeatureFlags2
import app.di.AppComponent
import app.media.session.CustomActions
import app.media.session.SessionRegistry
import app.playback.session.PlaybackSessionModel
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class PlaybackControlPresenter(
    context: Context,
    private val playbackControlsView: PlaybackControlsView,
    @JvmField val mediaController: MediaControllerCompat,
) {

    /**
     * Set by suspendAutoResume and cleared by scheduleAutoResume; while true, playback state
     * changes leave the seek bar progress where it is.
     */
    @JvmField var autoResumeBlocked = false
    /**
     * Pending five-second timer that re-enables auto-resume; it is replaced on each
     * scheduleAutoResume and cancelled by detach.
     */
    private var autoResumeSubscription: Subscription? = null

    /**
     * Seek bar value in ms that attach applies once and then resets; 0 means there is nothing to
     * apply.
     */
    @JvmField var savedSeekPosition = 0
    /**
     * Set by attach; the controller callback ignores state changes until it is true, and detach
     * does not reset it.
     */
    @JvmField var attached = false

    val isPaused: Boolean
        get() = playbackState == PlaybackStateCompat.STATE_PAUSED

    val isPlaying: Boolean
        get() = playbackState == PlaybackStateCompat.STATE_PLAYING

    /**
     * Falls back to STATE_NONE when the controller has no playback state, so isPaused and
     * isPlaying both read false.
     */
    val playbackState: Int
        get() {
            val state = mediaController.playbackState
            return state?.state ?: PlaybackStateCompat.STATE_NONE
        }

    private val metadata: MediaMetadataCompat?
        get() = mediaController.metadata

    /**
     * Metadata duration in ms, or 0 when there is no metadata.
     */
    val duration: Long
        get() {
            val metadata = metadata
            return metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        }

    val isRecordingMedia: Boolean
        get() {
            val playbackItem = getCurrentMediaItem()
            return playbackItem?.mediaType == MediaConstants.MEDIA_TYPE.RECORDING
        }

    val isLiveMedia: Boolean
        get() {
            val playbackItem = getCurrentMediaItem()
            return playbackItem?.mediaType == MediaConstants.MEDIA_TYPE.LIVE
        }

    val isSessionActive: Boolean
        get() = PlaybackAlerts.isSessionFlagSet(mediaController)

    /**
     * Also gates fast-forward, the seek thumb and the live seek range's start.
     */
    val isSeekable: Boolean
        get() {
            val item = getCurrentMediaItem()
            return PlaybackAlerts.isSessionFlagSetForContent(item, mediaController)
        }

    /**
     * lastState holds the last state seen, so a repeated state only moves the seek position (when
     * playing) and updates the seek range, while a new state also rebuilds controls and refreshes
     * the view.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        var lastState: PlaybackStateCompat? = null

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (!attached)
                return

            val playbackItem = getCurrentMediaItem()
            // An ended recording can change the live button even when the state itself is
            // unchanged.
            if (playbackItem != null && playbackItem.recordingContent?.hasEnded() == true)
                updateLiveButton()
            RemoteLogHub.getInstance().log(LOG_TAG, EventConstants.LogLevel.DEBUG, "onPlaybackStateChanged - LastState: ${lastState?.state ?: -1}, currentState:${state?.state}")
            if (lastState == null || lastState?.state != state?.state) {
                lastState = state
                updateControls()
                // Skipped for STOPPED and while autoResumeBlocked, which keeps the current seek
                // bar progress.
                if (state?.state != PlaybackStateCompat.STATE_STOPPED && !autoResumeBlocked) {
                    updateSeekPosition(getCurrentMediaItem())
                }
                playbackControlsView.refreshControls()
            } else if (state?.state == PlaybackStateCompat.STATE_PLAYING && !autoResumeBlocked)
                updateSeekPosition(getCurrentMediaItem())
            // Runs for every state change seen while attached, repeated or new.
            updateSeekRange(getCurrentMediaItem())
        }

        // New metadata can carry a new duration, so the full progress refresh runs again.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            updateProgress()
        }
    }

    /**
     * Applies any saved seek position, marks attached, refreshes everything once, then registers
     * the callback on the main-thread handler so later updates arrive on the main thread.
     */
    open fun attach() {
        if (savedSeekPosition != 0) {
            playbackControlsView.setSeekBarProgress(savedSeekPosition)
            savedSeekPosition = 0
        }
        attached = true

        updateProgress()

        mediaController.registerCallback(controllerCallback, mainHandler)
    }

    /**
     * Clearing lastState makes the first state after the next attach count as new; a pending
     * auto-resume timer is cancelled too.
     */
    open fun detach() {
        mediaController.unregisterCallback(controllerCallback)
        controllerCallback.lastState = null
        autoResumeSubscription?.unsubscribe()
    }

    fun play() {
        if (playbackState == PlaybackStateCompat.STATE_PLAYING)
            mediaController.transportControls.pause()
    }

    fun pause() {
        if (isPaused)
            mediaController.transportControls.play()
    }

    /**
     * A drag in progress forces the live calculation whatever the media type; otherwise recordings
     * and all remaining items get their own ranges.
     */
    fun updateSeekRange(item: PlaybackSessionModel?) {
        if (isLiveMedia || playbackControlsView.isSeekBarDragging())
            updateSeekRangeForLiveMedia(item)
        else if (isRecordingMedia)
            updateSeekRangeForRecordingMedia(item)
        else
            updateSeekRangeForVodMedia(item)
    }

    /**
     * Works in seconds from program data and turns them into ms offsets from program.start_time.
     * The end is the session's playback position capped at program end, and the start depends on
     * seekability and the catch-up, start-over and timeshift flags. Example: start_time 1000,
     * chosen start 1300, position 1900, end_time 2800 gives min 300000 and max 900000. Returns
     * without touching the view when there is no program content or no channel.
     */
    private fun updateSeekRangeForLiveMedia(item: PlaybackSessionModel?) {
        val contentData = item?.programContent ?: return
        val channel = AppManager.getModels().playbackManager.getChannelById(contentData.program.channel_id) ?: return

        val program = contentData.program
        val recording = item.recording

        var min = 0L

        val max: Long

        val sessionId = mediaController.sessionToken
        val sessionModel = SessionRegistry.findSession(sessionId)
        // -1 when no session or tracker is found, which loses to any non-negative time in the max
        // comparisons below.
        val timeshiftStart = sessionModel?.channelTracker?.getTimeshiftStart(channel) ?: -1L
        var endPosition = PlaybackAlerts.getPlaybackPosition(sessionModel)
        val mediaMetadata = mediaController.playbackState
        val startBundle = mediaMetadata?.extras

        val isAnon = !(AppManager.getComponent() as AppComponent.RestClientComponent).getVendingManager().isRecoveryActive
        if (startBundle != null) {
            val startTime = when {
                // Not seekable: the range starts at program start (min 0) and the end is not
                // capped at program end.
                !isSeekable -> program.start_time
                isAnon && (program.is_catchup_enabled || program.is_startover_enabled) -> {
                    // An available recording lets the range reach back to program start; otherwise
                    // the start is the latest of the initial position extra, program start and
                    // timeshift start.
                    if (recording != null && RecordingUtils.isRecordingAvailable(recording)) {
                        endPosition = Math.min(program.end_time, endPosition)
                        program.start_time
                    } else {
                        endPosition = Math.min(program.end_time, endPosition)
                        maxStartPosition(startBundle, program, timeshiftStart)
                    }
                }
                program.is_timeshift_enabled -> {
                    endPosition = Math.min(program.end_time, endPosition)
                    maxStartPosition(startBundle, program, timeshiftStart)
                }
                else -> {
                    endPosition = Math.min(program.end_time, endPosition)
                    Math.max(program.start_time, timeshiftStart)
                }
            }
            max = (endPosition - program.start_time) * 1000
            min = (startTime - program.start_time) * 1000
        } else {
            // Without playback state extras min stays 0 and max is 0, collapsing the range.
            max = 0L
        }

        playbackControlsView.setSeekRange(min, max)
    }

    /**
     * Ongoing recordings range from the recording's start offset to the current recorded edge,
     * less a configured delay unless catch-up or start-over is enabled; finished recordings range
     * from 0 to their length minus one second. Returns with no change when the item has no
     * recording or program data.
     */
    private fun updateSeekRangeForRecordingMedia(item: PlaybackSessionModel?) {
        val recording = item?.recording ?: return
        val programData = item.programData ?: return
        val recordingTimeRange = RecordingUtils.getRecordingTimeRange(recording)
        val isOngoing = "ongoing".equals(recording.recording_status, ignoreCase = true)
        if (isOngoing) {
            val sessionId = mediaController.sessionToken
            val mediaSessionModel = SessionRegistry.findSession(sessionId)
            val playbackPosition = PlaybackAlerts.getPlaybackPosition(mediaSessionModel)
            val recordingProgress = playbackPosition - recordingTimeRange.start
            val recordingDelaySec = if (programData.is_startover_enabled || programData.is_catchup_enabled) 0
            else AppServices.getClientConfig().getInt("recording_delay_sec")
            // Example: program start 1000, recording start 1060, position 1600, delay 30 gives
            // lower 60000 and upper (540 - 30) * 1000 + 60000 = 570000.
            playbackControlsView.setSeekRange((recordingTimeRange.start - programData.start_time) * 1000, (recordingProgress - recordingDelaySec) * 1000 + (recordingTimeRange.start - programData.start_time) * 1000)
        } else {
            // Example: a recording from 1000 to 4600 gives max 3599000.
            val max = (recordingTimeRange.end - recordingTimeRange.start - 1) * 1000
            playbackControlsView.setSeekRange(0, max)
        }
    }

    /**
     * VOD duration is in seconds; a null duration gives a 0..0 range, while a missing vod leaves
     * the range unchanged and only logs a warning.
     */
    private fun updateSeekRangeForVodMedia(item: PlaybackSessionModel?) {
        val vod = item?.currentContent?.vod
        val max: Long
        if (vod != null) {
            max = (vod.duration ?: 0L) * 1000
            playbackControlsView.setSeekRange(0, max)
        } else {
            RemoteLogHub.getInstance().log(LOG_TAG, EventConstants.LogLevel.WARN, "onDemandItem is null for updateSeekRangeForVodPlaybackMode")
        }
    }

    fun getCurrentMediaItem() = MediaSessionHolder.getInstance().playbackSession

    /**
     * Ongoing recordings use the full program length instead of the metadata duration, e.g. start
     * 1000 and end 4600 give 3600000 ms. Seek range, position and bar refresh happen only when
     * there is an item; controls are updated in every case.
     */
    fun updateProgress() {
        val item = getCurrentMediaItem()
        var durationMillis = duration.toInt()
        if (isRecordingMedia && item != null) {
            val isOngoing = ("ongoing".equals(item.recording?.recording_status, ignoreCase = true))
            if (isOngoing) {
                val data = item.programData
                val durationSec = (data.end_time - data.start_time).toInt()
                durationMillis = durationSec * 1000
            }
        }
        playbackControlsView.setDuration(durationMillis)

        if (item != null) {
            updateSeekRange(item)
            updateSeekPosition(item)
            playbackControlsView.refreshSeekBar()
        }
        updateControls()
    }

    /**
     * Restart shows for non-live items, or for live items whose start-over option has items.
     */
    open fun updateControls() {
        updatePlayButton()

        val isLiveVisible = isLiveMedia
        val hasItems = getCurrentMediaItem()?.startOverOption?.items?.isNotEmpty()
                ?: false
        playbackControlsView.setRestartBtnVisibility(!isLiveVisible || hasItems)

        val item = getCurrentMediaItem()
        if (item != null) {
            playbackControlsView.setupRecordBtn(item.programContent)
        }

        updateLiveButton()
        playbackControlsView.setSeekThumbVisibility(isSeekable)
    }

    /**
     * The live button shows only when playback is behind live (or the user drags on a
     * recording-derived item), the item has not ended, and either isUserOutOfHome is false or the
     * content is playable now.
     */
    fun updateLiveButton() {
        val isAfh = !FeatureFlags2.isUserOutOfHome()

        val item = getCurrentMediaItem()
        val hasActiveSession: Boolean
        val isPlayable: Boolean
        val hasEnded: Boolean
        if (item != null) {
            val shouldUpdateLive = item.mediaType == MediaConstants.MEDIA_TYPE.LIVE || (playbackControlsView.isSeekBarDragging() && item.fromRecording)

            if (shouldUpdateLive) {
                val isPlaybackAtLive: Boolean
                if (item.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                    val metadata = mediaController.playbackState
                    // milliseconds
                    val currentPlaybackPosition = metadata.position / 1000

                    val programContent = item.programContent
                    isPlaybackAtLive = if (programContent != null) {
                        // At live when program start plus the current offset in seconds is within
                        // 5 seconds of the session position. Example: start 1000, position 890000
                        // ms gives 1000 + 890 + 5 = 1895, so it is at live when the session
                        // position is at most 1895.
                        programContent.program.start_time + currentPlaybackPosition + 5 >= PlaybackAlerts.getPlaybackPosition(SessionRegistry.findSession(mediaController.sessionToken))
                    } else {
                        false
                    }
                } else {
                    isPlaybackAtLive = false
                }
                hasActiveSession = !isPlaybackAtLive
            } else {
                hasActiveSession = false
            }
            isPlayable = PlaybackUtils.isPlayableNow(item.currentContent)
            hasEnded = item.recordingContent?.hasEnded() ?: false
        } else {
            hasEnded = false
            hasActiveSession = false
            isPlayable = false
        }

        playbackControlsView.setLivePlaybackBtnVisibility((isAfh || isPlayable) && hasActiveSession && !hasEnded)
    }

    /**
     * Shown only for an active session; in states other than paused or playing, the button keeps
     * its previous state.
     */
    open fun updatePlayButton() {
        if (isSessionActive) {
            playbackControlsView.setPlayBtnVisibility(true)
            if (isPaused)
                playbackControlsView.setPlayBtnState(true)
            else if (isPlaying)
                playbackControlsView.setPlayBtnState(false)
        } else
            playbackControlsView.setPlayBtnVisibility(false)
    }

    /**
     * Also sets autoResumeBlocked, so state changes stop moving the seek bar until
     * scheduleAutoResume runs.
     */
    fun suspendAutoResume() {
        autoResumeBlocked = true
        CustomActions.setAutoResume(mediaController, false)
    }

    fun stopPlayback() {
        if (playbackState != PlaybackStateCompat.STATE_STOPPED) {
            mediaController.transportControls.stop()
        }
    }

    /**
     * Skipped while stopped or buffering. For recorded content the player position is shifted up
     * by seekBarStartRange, the reverse of the subtraction in seekToProgress.
     */
    fun updateSeekPosition(item: PlaybackSessionModel?) {
        val state = mediaController.playbackState
        if (state.state != PlaybackStateCompat.STATE_STOPPED &&
                state.state != PlaybackStateCompat.STATE_BUFFERING) {
            val playbackState = mediaController.playbackState
            val position = playbackState.position.toInt()
            val content = item?.currentContent
            val ms = if (content != null && RecordingUtils.isContentRecorded(content))
                position + playbackControlsView.seekBarStartRange
            else
                position
            playbackControlsView.setSeekBarProgress(ms)
        }
    }

    /**
     * Latest of the INITIAL_POSITION_SECS extra (0 if absent), program start and timeshift start;
     * the array always has three values, so !! cannot fail.
     */
    fun maxStartPosition(bundle: Bundle, data: ProgramData, tsPos: Long): Long {
        val checkItems = longArrayOf(bundle.getLong("INITIAL_POSITION_SECS"), data.start_time, tsPos)
        return checkItems.maxOrNull()!!
    }

    /**
     * Turns seek bar progress back into a player position, seeks, then reschedules auto-resume.
     */
    fun seekToProgress() {
        val item = getCurrentMediaItem()
        val content = item?.currentContent
        val minRange: Int
        minRange = if (content != null && RecordingUtils.isContentRecorded(content)) {
            playbackControlsView.seekBarStartRange
        } else {
            0
        }

        val transportControls = mediaController.transportControls
        val position = playbackControlsView.seekBarProgress - minRange.toLong()
        var progress = position
        // With the thumbnail list enabled and shown, non-VOD seeks land 6 seconds earlier, clamped
        // at 0; for example, 4000 ms becomes 0.
        if (AppServices.getClientConfig().getBoolean("use_thumbnail_list") && playbackControlsView.isThumbnailVisible()) {
            if (getCurrentMediaItem()?.mediaType != MediaConstants.MEDIA_TYPE.VOD)
                progress = Math.max(0L, position - 6000)
        }
        transportControls.seekTo(progress)
        scheduleAutoResume()
    }

    /**
     * Requires isSeekable plus a per-type rule: a recording not from a recording may always fast
     * forward; one from a recording is refused only when its channel data restrictions are null or
     * contain NO_FF; VOD uses the same restriction check; live asks the item; no type or UNKNOWN
     * refuses.
     */
    fun canFastForward(): Boolean {
        val playbackItem = getCurrentMediaItem()
        val canFastForward = when (playbackItem?.mediaType) {
            null -> false
            MediaConstants.MEDIA_TYPE.UNKNOWN -> false
            MediaConstants.MEDIA_TYPE.RECORDING -> {
                if (!playbackItem.fromRecording) {
                    true
                } else {
                    val content = playbackItem.currentContent?.recording
                    if (content != null) {
                        val channel = AppManager.getModels().playbackManager.getChannelById(content.channel_id)
                        if (channel == null)
                            true
                        else {
                            val channelData = channel.channelData
                            if (channelData == null)
                                true
                            else {
                                val restrictions = channelData.playback_restrictions
                                restrictions != null && !restrictions.contains("NO_FF")
                            }
                        }
                    } else
                        true
                }
            }
            MediaConstants.MEDIA_TYPE.LIVE -> playbackItem.canFastForward()
            MediaConstants.MEDIA_TYPE.VOD -> {
                val vod = playbackItem.playbackContent?.vod
                if (vod != null) {
                    vod.playback_restrictions != null && !vod.playback_restrictions.contains("NO_FF")
                } else
                    true
            }
            else -> true
        }
        return isSeekable && canFastForward
    }

    /**
     * Clears the block at once, cancels any earlier timer and, after 5000 ms on the main thread,
     * turns auto-resume back on; a timer error is only logged.
     */
    fun scheduleAutoResume() {
        val SCHEDULE_RESUME_AFTER = (5 * 1000).toLong()
        autoResumeBlocked = false
        autoResumeSubscription?.unsubscribe()
        autoResumeSubscription = Observable.timer(SCHEDULE_RESUME_AFTER, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _: Long -> CustomActions.setAutoResume(mediaController, true) },
                        { _: Throwable -> RemoteLogHub.getInstance().log(LOG_TAG, EventConstants.LogLevel.ERROR, "failed to turn on autoresume.") })
    }

    companion object {
        /**
         * Shared main-looper handler, so controller callbacks run on the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        private val LOG_TAG = PlaybackControlPresenter::class.java.simpleName
    }
}
