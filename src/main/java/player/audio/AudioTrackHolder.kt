package player.audio

import app.track.model.AudioTrackKey

// Static holder for an audio track.
object AudioTrackHolder {
    @JvmField
    var track: AudioTrackKey? = null
}
