/*
 * Value key for an audio track made of a nullable language and a track type. Two keys are equal
 * exactly when both fields match, and hashCode combines the same two fields.
 */
package app.track.model

import app.util.newBuilderOf
import com.symerex.client.mediaengine.MobiAudioTrackType

class AudioTrackKey(@JvmField val language: String?, @JvmField val type: MobiAudioTrackType) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioTrackKey) return false
        if (language != other.language) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        // A null language hashes as 0, so (null, T) and ("x", T) keys differ only through the type
        // term.
        var result = language?.hashCode() ?: 0
        result = 31 * result + (type.hashCode())
        return result
    }

    override fun toString(): String {
        return newBuilderOf("MobiAudioTrack(language=").append(language).append(", type=").append(type).append(")").toString()
    }
}
