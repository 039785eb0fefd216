/*
 * Holds a type tag plus primary, secondary, tertiary and accessibility strings, with value
 * semantics. Equality, hashing and toString all use these five fields, so two instances with the
 * same fields compare equal.
 */
package com.symerex.client.connect.core.util.metadata

class FullBleedMetadata(
        var type: Type,
        var primary: String = "",
        var secondary: String = "",
        var tertiary: String = "",
        var accessibilityText: String = ""
) {
    enum class Type {
        SERIES,
        NETWORK,
        MOVIE,
        EPISODE
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FullBleedMetadata) return false

        if (type != other.type) return false
        if (primary != other.primary) return false
        if (secondary != other.secondary) return false
        if (tertiary != other.tertiary) return false
        if (accessibilityText != other.accessibilityText) return false

        return true
    }

    override fun hashCode(): Int {
        // This is the usual 31-multiplier hash over the same five fields that equals compares, so
        // equal objects get equal hashes. The fields are var, so changing one after the object is
        // stored in a hash set or map changes its hash.
        var result = type.hashCode()
        result = 31 * result + primary.hashCode()
        result = 31 * result + secondary.hashCode()
        result = 31 * result + tertiary.hashCode()
        result = 31 * result + accessibilityText.hashCode()
        return result
    }

    override fun toString(): String {
        return "FullBleedMetadata(" +
                "type=$type, " +
                "primary=$primary, " +
                "secondary=$secondary, " +
                "tertiary=$tertiary, " +
                "accessibilityText=$accessibilityText)"
    }

}
