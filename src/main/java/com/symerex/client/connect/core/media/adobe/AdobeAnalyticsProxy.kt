/*
 * Reports playback of one media session to Adobe media heartbeat tracking by turning session
 * callbacks and media controller state changes into session start, buffer, play, pause, error and
 * end calls. MediaSessionListener adopts the first added session whose type is not isPipOrRecent.
 * It registers itself for that session's callbacks and hooks PlaybackStateCallback onto its media
 * controller, and PlaybackStateCallback.onSessionDestroyed lets the session go again. Both classes
 * share the singleton's heartbeat, current session, start time and QoS holder. While
 * startEventQueue is in effect, both handlers buffer their input in eventQueue, and
 * releaseEventQueue later replays it in arrival order.
 */
package com.symerex.client.connect.core.media.adobe

import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.adobe.primetime.va.simple.MediaHeartbeat
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType
import app.analytics.RemoteLogHub
import d.a.a.a.b.epg.ChannelItem
import d.a.a.a.b.epg.ProgramItem
import app.content.util.ContentUtils
import app.media.stats.MediaStats2 as MediaLog
import app.media.session.PlaybackSession
import app.media.session.SessionNotifier
import app.media.session.SessionRegistry
import app.media.stats2.MediaStats2 as PlaybackStats
import app.subscribe.TimeUtil
import app.track.model.AudioTrackKey
import player.analytics.HeartbeatData
import player.analytics.ProgramMapper
import player.analytics.ProgramAnalyticsAction
import unnamed.AdobeProgramLoadErrorHandler
import rx.schedulers.Schedulers
import rx.Single
import com.symerex.client.rest.data.ProgramData
import java.util.LinkedList

object AdobeAnalyticsProxy {

    /**
     * Events handled by onMediaSessionEvent in two pairs: NEW_PLAYBACK and LIVE_PROGRAM_CHANGED
     * start a heartbeat session, while LIVE_PROGRAM_CHANGING and END_OF_MEDIA end one.
     */
    enum class MediaSessionEvent {
        NEW_PLAYBACK, LIVE_PROGRAM_CHANGING, LIVE_PROGRAM_CHANGED, END_OF_MEDIA
    }

    /**
     * When true, onMediaSessionEvent and handlePlaybackState append their input to eventQueue
     * instead of acting on it.
     */
    var eventQueueActive = false
    /**
     * Target of every tracking call in this object; each call goes through a safe call, so nothing
     * is sent while this is null.
     */
    var heartbeat: MediaHeartbeat? = null
    /**
     * The single session being tracked; onSessionAdded adopts a new one only while this is null,
     * and onSessionDestroyed resets it.
     */
    var currentSession: PlaybackSession? = null
    /**
     * Value of TimeUtil.serverNowSeconds() taken at the last session start; onError2 subtracts it
     * from the current value to get the QoS startup time.
     */
    var sessionStartTime: Long = 0
    /**
     * Holds the latest QoS object built in onError2 and the playing position stored by
     * onPlaybackStateChanged.
     */
    val qosCollector = HeartbeatData()
    /**
     * Mixes MediaSessionEvent and PlaybackStateCompat items in arrival order, hence the Any type;
     * releaseEventQueue tells them apart by type check.
     */
    val eventQueue = LinkedList<Any>()
    val sessionListener = MediaSessionListener()
    val controllerCallback = PlaybackStateCallback()

    /**
     * Copies the live program's channel id, series name, rating and the toString text of its genre
     * list into the same four a.media keys that the VOD and recording branches fill from their own
     * data.
     */
    fun putLiveProgramMetadata(heartbeatMetadata: HashMap<String, String>, programItem: ProgramItem) {
        heartbeatMetadata.put("a.media.asset", programItem.program.channel_id)
        heartbeatMetadata.put("a.media.show", programItem.program.series_name)
        heartbeatMetadata.put("a.media.rating", programItem.program.child_protection_rating)
        heartbeatMetadata.put("a.media.genre", programItem.program.genre_list.toString())
        RemoteLogHub.getInstance().log(LOGTAG, EventConstants.LogLevel.DEBUG, "setLiveProgramMetaData size=" + heartbeatMetadata.size)
    }

    /**
     * Clears the queue before activating it, so items left from an earlier queueing period are
     * dropped rather than replayed.
     */
    @Synchronized
    fun startEventQueue() {
        eventQueue.clear()
        eventQueueActive = true
        RemoteLogHub.getInstance().log(LOGTAG, EventConstants.LogLevel.DEBUG, "startEventQueue size:" + eventQueue.size)
    }

    /**
     * Records the start time before sending, so the QoS startup time in onError2 is measured from
     * this point; the time is taken and the log line written even when heartbeat is null.
     */
    fun trackSessionStart(sessionStart: com.adobe.primetime.va.simple.MediaObject, extras: Map<String, String>?) {
        sessionStartTime = TimeUtil.serverNowSeconds()
        heartbeat?.trackSessionStart(sessionStart, extras)
        RemoteLogHub.getInstance().log(LOGTAG, EventConstants.LogLevel.DEBUG, "trackSessionStart sent")
    }


    /**
     * Clears the flag before replaying, because replayed items go back through onMediaSessionEvent
     * and handlePlaybackState, which would otherwise queue them again. Items run in insertion
     * order, and the queue is emptied afterwards.
     */
    @Synchronized
    fun releaseEventQueue() {
        eventQueueActive = false

        RemoteLogHub.getInstance().log(LOGTAG, EventConstants.LogLevel.DEBUG, "releaseEventQueue size:" + eventQueue.size)
        for (obj in eventQueue) {
            if (obj is AdobeAnalyticsProxy.MediaSessionEvent) {
                sessionListener.onMediaSessionEvent(obj)
            } else if (obj is PlaybackStateCompat) {
                (controllerCallback).handlePlaybackState(obj)
            }
        }
        eventQueue.clear()
    }

    /**
     * Receives registry add and remove notices plus the adopted session's callbacks. Seven
     * callbacks are forwarded to SessionNotifier, onError2 builds QoS data, and four lifecycle
     * callbacks become MediaSessionEvent values.
     */
    class MediaSessionListener: PlaybackSession.PlaybackCallback, SessionRegistry.SessionListener {
        override fun onSessionRemoved(mediaSession: PlaybackSession) {
        }

        /**
         * Only the first qualifying session is adopted; later ones are ignored until
         * onSessionDestroyed clears currentSession. Adding this listener and registering
         * controllerCallback is what starts all tracking for the session.
         */
        override fun onSessionAdded(mediaSession: PlaybackSession) {
            RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "onMediaSessionCreated " + mediaSession)
            if (currentSession == null) {
                if (!mediaSession.sessionType.isPipOrRecent()) {
                    currentSession = mediaSession
                    mediaSession.callbacks.add(this)
                    mediaSession.mediaController.registerCallback(controllerCallback, null)
                }
            }
        }

        override fun onChannelPlayback(s: ChannelItem, type: MediaSessionType, isLive: Boolean) {
            SessionNotifier.notifyMediaChanged(this, s, type, isLive)
        }

        override fun onTrackList(list: List<AudioTrackKey>, track: AudioTrackKey) {
            SessionNotifier.notifyPlaylist(this, list, track)
        }

        override fun onDataReceived(data: ByteArray) {
            SessionNotifier.notifyArtwork(this, data)
        }

        override fun onPlaybackComplete() {
            SessionNotifier.notifyBuffering(this)
        }

        override fun onPlaybackPositionUpdate(position: Long) {
            SessionNotifier.notifySeek(this, position)
        }

        override fun onPlayerEvent(mediaLog: MediaLog) {
            SessionNotifier.notifyPlaybackChanged(this, mediaLog)
        }

        /**
         * Builds QoS data from player stats. Bitrate is videoBitrate times 1024, so 2000 becomes
         * 2048000, and startup time is seconds since sessionStartTime, so server time 105 against
         * a start of 100 gives 5.0. The object is only stored in qosCollector and is not sent
         * here.
         */
        override fun onError2(stats: PlaybackStats, mediaLog: MediaLog) {
            val bitrate = stats.videoBitrate * 1024
            val startupTime = (TimeUtil.serverNowSeconds() - sessionStartTime).toDouble()

            val fps = stats.getVideoFrameRate()
            val droppedFrames = stats.getTotalDroppedFrames().toLong()
            RemoteLogHub.getInstance().log("MobiMediaHeartBeatDelegate", EventConstants.LogLevel.DEBUG, "setQoSObject bitrate:" + bitrate + ", startupTime:" + startupTime + ", fps:" + fps + ", droppedFrames:" + droppedFrames)
            val qos = MediaHeartbeat.createQoSObject(bitrate, startupTime, fps, droppedFrames)
            qosCollector.qosObject = qos
        }

        /**
         * The four lifecycle callbacks map as written: onPrepared to END_OF_MEDIA, onBuffering to
         * NEW_PLAYBACK, onResumed to LIVE_PROGRAM_CHANGING and onPaused to LIVE_PROGRAM_CHANGED.
         */
        override fun onPrepared() {
            onMediaSessionEvent(AdobeAnalyticsProxy.MediaSessionEvent.END_OF_MEDIA)
        }

        override fun onBuffering() {
            onMediaSessionEvent(AdobeAnalyticsProxy.MediaSessionEvent.NEW_PLAYBACK)
        }

        override fun onStopped() {
            SessionNotifier.notifyStopped(this)
        }

        override fun onResumed() {
            onMediaSessionEvent(AdobeAnalyticsProxy.MediaSessionEvent.LIVE_PROGRAM_CHANGING)
        }

        override fun onPaused() {
            onMediaSessionEvent(AdobeAnalyticsProxy.MediaSessionEvent.LIVE_PROGRAM_CHANGED)
        }

        /**
         * The queue check is synchronized on this listener instance; a queued event returns before
         * any tracking and is replayed later through this same method.
         */
        fun onMediaSessionEvent(event: AdobeAnalyticsProxy.MediaSessionEvent) {
            synchronized(this) {
                if (eventQueueActive) {
                    eventQueue.add(event)
                    return
                }
            }
            // Nothing is tracked for a starting event when currentSession or its sessionModel is
            // null, but sessionStartTime is reset regardless.
            when (event.ordinal) {
                AdobeAnalyticsProxy.MediaSessionEvent.NEW_PLAYBACK.ordinal, AdobeAnalyticsProxy.MediaSessionEvent.LIVE_PROGRAM_CHANGED.ordinal -> {
                    val session = currentSession
                    val model = session?.sessionModel
                    sessionStartTime = TimeUtil.serverNowSeconds()
                    if (model != null) {
                        val heartbeatMetadata = HashMap<String, String>()
                        heartbeatMetadata.put("device.name", Build.DEVICE)
                        heartbeatMetadata.put("device.os", Build.VERSION.SDK_INT.toString())
                        heartbeatMetadata.put("device.platform", AppManager.getDeviceTypeAsString())
                        heartbeatMetadata.put("device.unid", "")

                        val data = model.currentContent
                        heartbeatMetadata.put("a.media.network", data.network ?: "")
                        heartbeatMetadata.put("a.media.season", ContentUtils.seasonNumberOf(data))
                        heartbeatMetadata.put("a.media.episode", ContentUtils.episodeNumberOf(data))
                        heartbeatMetadata.put("a.media.airDate", ContentUtils.originalAirDateOf(data).toString())
                        // media type code chosen by the position of the content type
                        heartbeatMetadata.put("a.media.type", when (data.contentType.ordinal) {
                            0 -> "0"
                            3 -> "2"
                            else -> "3"
                        })
                        heartbeatMetadata.put("a.media.originator", data.alternateIds.toString())
                        heartbeatMetadata.put("a.media.dayPart", "")
                        heartbeatMetadata.put("media.sport", "")
                        heartbeatMetadata.put("media.league", "")
                        when (model.mediaType) {
                            // When program data is already on the model, the live session starts
                            // at once with the program's name, the channel id, the program start
                            // time and the linear stream type.
                            MEDIA_TYPE.LIVE -> {
                                val programContent = model.programContent
                                if (programContent != null) {
                                    putLiveProgramMetadata(heartbeatMetadata, ProgramItem(programContent.program))
                                    val sessionStart = MediaHeartbeat.createMediaObject(programContent.program.name,
                                            programContent.getChannelId(), model.programContent.startTime.toDouble(), "linear",
                                            MediaHeartbeat.MediaType.Video)
                                    trackSessionStart(sessionStart, heartbeatMetadata)

                                } else {
                                    // Without program data, the start waits for a lookup of the
                                    // program airing on the channel now, so the queue is started
                                    // first to hold events and states that arrive meanwhile. The
                                    // lookup runs on the io scheduler and delivers on the Android
                                    // main thread to ProgramAnalyticsAction, together with the
                                    // metadata built so far.
                                    val contentData = model.currentContent
                                    val channelData = contentData.channelInfo
                                    startEventQueue()
                                    AppManager.getModels().getPlaybackManager().getProgramAt(channelData.id, TimeUtil.serverNowSeconds())
                                            .flatMap(ProgramMapper<ProgramData, Single<ProgramItem>>())
                                            .doOnError(AdobeProgramLoadErrorHandler.FIRST_INSTANCE)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(ProgramAnalyticsAction(heartbeatMetadata), AdobeProgramLoadErrorHandler.SECOND_INSTANCE)
                                }

                            }
                            // VOD fills the four a.media keys from the vod record and builds the
                            // media object from its name and id, with the content start time and
                            // the vod stream type.
                            MEDIA_TYPE.VOD -> {
                                val content = model.currentContent
                                heartbeatMetadata.put("a.media.asset", content.vod.id)
                                heartbeatMetadata.put("a.media.show", content.vod.series_name)
                                heartbeatMetadata.put("a.media.rating", content.vod.child_protection_rating)
                                heartbeatMetadata.put("a.media.genre", content.vod.genre_list.toString())
                                RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "setVODMetaData size=" + heartbeatMetadata.size)
                                val heartBeat = MediaHeartbeat.createMediaObject(model.currentContent.vod.name,
                                        model.currentContent.vod.id,
                                        model.currentContent.startTime.toDouble(), "vod", MediaHeartbeat.MediaType.Video)
                                trackSessionStart(heartBeat, heartbeatMetadata)
                            }
                            // A recording takes asset, show and rating from the recording but
                            // takes the genre from model.programData. The media object gets end
                            // minus start, so a recording from 1000 to 4600 gives 3600.0.
                            MEDIA_TYPE.RECORDING -> {
                                val recordingData = model.currentContent
                                val recording = recordingData.recording
                                val programData = model.programData
                                heartbeatMetadata.put("a.media.asset", recording.channel_id)
                                heartbeatMetadata.put("a.media.show", recording.series_name)
                                heartbeatMetadata.put("a.media.rating", recording.child_protection_rating)
                                heartbeatMetadata.put("a.media.genre", programData.genre_list.toString())
                                RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "setRecordingMetaData size=" + heartbeatMetadata.size)
                                val heartBeat = MediaHeartbeat.createMediaObject(model.currentContent.recording.name,
                                        model.currentContent.recording.media_id,
                                        (model.currentContent.recording.recording_end_time - model.currentContent.recording.recording_start_time).toDouble(),
                                        "vod", MediaHeartbeat.MediaType.Video)
                                trackSessionStart(heartBeat, heartbeatMetadata)

                            }
                            else -> {
                            }
                        }
                    }
                }

                // Both ending events send trackComplete before trackSessionEnd.
                AdobeAnalyticsProxy.MediaSessionEvent.LIVE_PROGRAM_CHANGING.ordinal, AdobeAnalyticsProxy.MediaSessionEvent.END_OF_MEDIA.ordinal -> {
                    heartbeat?.trackComplete()
                    heartbeat?.trackSessionEnd()
                    RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "trackComplete and trackSessionEnd sent")
                }
            }
        }
    }

    /**
     * Turns media controller state changes into heartbeat buffer, play, pause, error and end
     * calls, reacting only when the state value differs from the previous one.
     */
    class PlaybackStateCallback : MediaControllerCompat.Callback() {
        /**
         * Last state seen by onPlaybackStateChanged; the starting 0 equals
         * PlaybackStateCompat.STATE_NONE, which handlePlaybackState treats as the initial state.
         */
        var lastPlaybackState = 0

        /**
         * Unregisters from the adopted session's controller and clears currentSession, so
         * onSessionAdded can adopt the next session.
         */
        override fun onSessionDestroyed() {
            RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "onSessionDestroyed")
            val session = currentSession
            session?.mediaController?.unregisterCallback(controllerCallback)
            currentSession = null
        }

        /**
         * Compares the new state with lastPlaybackState, which onPlaybackStateChanged updates only
         * after this returns, even when the state was merely queued. A replayed state is therefore
         * compared with whatever lastPlaybackState holds at replay time.
         */
        fun handlePlaybackState(state: PlaybackStateCompat) {
            synchronized(this) {
                if (eventQueueActive) {
                    eventQueue.add(state)
                    return
                }
            }
            when (state.state) {
                PlaybackStateCompat.STATE_STOPPED -> if (lastPlaybackState != PlaybackStateCompat.STATE_NONE) {
                    heartbeat?.trackSessionEnd()
                    RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "trackSessionEnd sent")
                } else {
                    //Ignore transition from initial state
                }
                PlaybackStateCompat.STATE_BUFFERING -> {
                    if (lastPlaybackState != PlaybackStateCompat.STATE_NONE) {
                        heartbeat?.trackEvent(MediaHeartbeat.Event.BufferStart, null, null)
                        RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "BufferStart sent")
                    } else {
                        //Ignore transition from initial state
                    }
                }
                // Because only a transition from BUFFERING is reported, PLAYING after PAUSED sends
                // no play call.
                PlaybackStateCompat.STATE_PLAYING -> {
                    RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "onPlaying Event received " + this.lastPlaybackState)
                    if (lastPlaybackState == PlaybackStateCompat.STATE_BUFFERING) {
                        heartbeat?.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null)
                        heartbeat?.trackPlay()
                        RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "BufferComplete and trackPlay sent")
                    } else {
                        //Only a transition from buffering is reported
                    }
                }
                PlaybackStateCompat.STATE_PAUSED -> {
                    heartbeat?.trackPause()
                    RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "trackPause sent")
                }
                // Kotlin's toString on a null CharSequence yields the text null, and that is what
                // trackError receives when the state has no message.
                PlaybackStateCompat.STATE_ERROR -> {
                    val errorMessage: CharSequence? = state.errorMessage
                    heartbeat?.trackError(errorMessage.toString())
                    RemoteLogHub.getInstance().log(AdobeAnalyticsProxy.LOGTAG, EventConstants.LogLevel.DEBUG, "trackError sent")
                }
                else -> {
                }
            }
        }

        /**
         * Position is recorded only while playing with an adopted session and a non-negative
         * position. For live content with program data, the program's start_time is added, so a
         * position of 30000 with a start_time of 1000 gives 31000.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            if (state.state == PlaybackStateCompat.STATE_PLAYING && currentSession != null) {
                var playbackPosition = state.position
                val session = currentSession
                val model = session?.sessionModel
                if (playbackPosition >= 0 && model != null) {
                    if (model.mediaType == MEDIA_TYPE.LIVE) {
                        val programContent = model.programContent
                        if (programContent != null) {
                            playbackPosition += programContent.program.start_time
                        }
                    }
                    qosCollector.position = playbackPosition
                }
            }
            // Repeated callbacks with the same state value are skipped, so each state change
            // produces at most one tracking call.
            if (lastPlaybackState != state.state) {
                this.handlePlaybackState(state)
                lastPlaybackState = state.state
            }
        }
    }

    /**
     * Tag for most log lines in this object; onError2 logs under its own literal tag instead.
     */
    private val LOGTAG: String = "AdobeAnalyticsProxy"

}
