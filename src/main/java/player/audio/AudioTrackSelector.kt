/*
 * Keeps a filtered, sorted list of audio tracks and the selected track for a playback session, and
 * sends the user's track choice to the player as a media-controller custom action. On construction
 * it reads the session player's current tracks and registers a playback callback with the session.
 * Track-list updates then replace the list and the selection, and notify the listener only when
 * one of them differs. The same callback passes the other player events on to SessionNotifier.
 */
package player.audio

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import app.analytics.RemoteLogHub
import d.a.a.a.b.epg.ChannelItem
import app.media.session.PlaybackSession
import app.media.session.SessionNotifier
import app.media.stats.MediaStats2
import app.media.stats2.MediaStats2 as PlayerError
import app.track.model.AudioTrackKey
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.constants.MediaSessionType
import java.util.Comparator

class AudioTrackSelector(private val mediaController: MediaControllerCompat, val session: PlaybackSession?) {
    var tracks = listOf<AudioTrackKey>()
    var selectedTrack: AudioTrackKey? = null

    var listener: Callback? = null

    val playerListener = object: PlaybackSession.PlaybackCallback {
        override fun onTrackList(tracks: MutableList<AudioTrackKey>, selectedTrack: AudioTrackKey?) {
            // Compares against the filtered list because the stored list is already filtered; e.g.
            // on a phone, a new non-stereo track leaves the result unchanged and fires no
            // listener.
            if (this@AudioTrackSelector.selectedTrack != selectedTrack || filterTracks(tracks) != this@AudioTrackSelector.tracks) {
                RemoteLogHub.getInstance().log("audio", LogLevel.DEBUG, "onAudioTracksUpdated()")
                this@AudioTrackSelector.tracks = filterTracks(tracks)
                this@AudioTrackSelector.selectedTrack = selectedTrack
                listener?.onChanged()
            }
        }

        override fun onChannelPlayback(channel: ChannelItem, type: MediaSessionType, isEntitled: Boolean) = SessionNotifier.notifyMediaChanged(this, channel, type, isEntitled)
        override fun onPlayerEvent(stats2: MediaStats2) = SessionNotifier.notifyPlaybackChanged(this, stats2)
        override fun onError2(error: PlayerError, stats: MediaStats2) = SessionNotifier.notifyError(this, error, stats)
        override fun onDataReceived(data: ByteArray) = SessionNotifier.notifyArtwork(this, data)

        override fun onPrepared() = SessionNotifier.notifyReady(this)
        override fun onBuffering() = SessionNotifier.notifyCompleted(this)
        override fun onPlaybackComplete() = SessionNotifier.notifyBuffering(this)
        override fun onResumed() = SessionNotifier.notifyPlaying(this)
        override fun onPlaybackPositionUpdate(positionMillis: Long) = SessionNotifier.notifySeek(this, positionMillis)
        override fun onStopped() = SessionNotifier.notifyStopped(this)
        override fun onPaused() = SessionNotifier.notifyPaused(this)
    }

    init {
        // A null session or player starts with an empty list and no selection.
        tracks = filterTracks(session?.player?.audioTracks ?: listOf())
        selectedTrack = session?.player?.selectedAudioTrack
        session?.callbacks?.add(playerListener)
    }

    private fun filterTracks(tracks: List<AudioTrackKey>?): List<AudioTrackKey> {
        if (tracks == null) return listOf()
        // On TV every track is kept; elsewhere only tracks whose type name contains "stereo". The
        // list is sorted by language ascending, then stably by type ordinal descending, so tracks
        // are grouped by type with the highest ordinal first and keep their language order inside
        // each group. E.g. (en,0),(de,1),(fr,1) becomes (de,1),(fr,1),(en,0).
        return tracks
            .filter { track -> AppManager.isTv() || track.type.type.contains("stereo") }
            .distinct()
            .sortedWith(TrackComparator<AudioTrackKey>(false) { track -> track.language })
            .sortedWith(TrackComparator<AudioTrackKey>(true) { track -> track.type.ordinal })
    }

    fun selectAudioTrack(audioTrack: AudioTrackKey) {
        // Set locally right away; a later onTrackList that reports a different selection
        // overwrites it.
        selectedTrack = audioTrack
        val params = Bundle().apply {
            // The player gets preferences, the type ordinal and the language, rather than the
            // track object itself.
            putInt("audioTrackTypePreference", audioTrack.type.ordinal)
            putString("audioTrackLanguagePreference", audioTrack.language)
        }
        mediaController.transportControls.sendCustomAction("setAudioTrackCustomAction", params)
    }

    /**
     * Keys that are null or not Comparable turn into null through the safe cast and are ordered by
     * StringUtils.compare; descending order only swaps the two arguments.
     */
    private class TrackComparator<T>(private val descending: Boolean, private val sorter: (T) -> Comparable<*>?) : Comparator<T> {
        @Suppress("UNCHECKED_CAST")
        override fun compare(tL: T?, tR: T?) =
            if (descending) StringUtils.compare(sorter(tR as T) as? Comparable<Any>, sorter(tL as T) as? Comparable<Any>)
            else StringUtils.compare(sorter(tL as T) as? Comparable<Any>, sorter(tR as T) as? Comparable<Any>)
    }

    /**
     * onChanged fires only when the filtered list or the selected track actually changes.
     */
    interface Callback {
        fun onChanged()
    }
}
