/*
 * Value key for a text track made of a nullable language and a type string. equals and hashCode
 * both depend on exactly these two fields.
 */
package app.track.model

import app.util.appendTwo
import app.util.newBuilderOf

class TextTrackKey(@JvmField val language: String?, @JvmField val type: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextTrackKey) return false
        if (language != other.language) return false
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        var result = language?.hashCode() ?: 0
        result = 31 * result + (type.hashCode())
        return result
    }

    override fun toString(): String {
        // A null language is written as the text "null".
        return appendTwo(newBuilderOf("MobiTextTrack(language=").append(language).append(", type="), type, ")")
    }
}
