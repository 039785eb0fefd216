package com.symerex.client.connect.core.media.blackout

import android.text.TextUtils

/**
 * Class that represents blackout being requested. It may have different types which are used to
 * determine behavior of player.
 */
class Blackout {

    /**
     * Model of blackout.
     *
     * @param type types of blackout.
     * @param argument for additional information about limited blackout, such as replacement stream URN.
     */
    val type: Type
    val argument: String

    /**
     * Construct instance of blackout.
     *
     * @param urn stream URN to load replacement stream
     */
    constructor(urn: String?) {
        // Order matters. The SCTE-224 blackout action shows the default image, so its argument
        // stays empty. Any "http" prefix, including "https", is an image URL. Any other non-empty
        // URN is a replacement stream.
        if (urn.isNullOrEmpty()) {
            type = Type.NONE
            argument = ""
        } else if (urn == "urn:scte:224:action:blackout") {
            type = Type.IMAGE
            argument = ""
        } else if (urn.startsWith("http")) {
            type = Type.IMAGE
            argument = urn
        } else if (!TextUtils.isEmpty(urn)) {
            type = Type.MEDIA
            argument = urn
        } else {
            type = Type.NONE
            argument = ""
        }
    }

    /**
     * @param throwable exception that caused the failure
     */
    constructor(throwable: Throwable) {
        type = Type.ERROR
        // A throwable with no message gives an empty argument.
        argument = throwable.message.orEmpty()
    }

    /**
     * Type of blackout.
     */
    enum class Type {
        /**
         * Load media link as replacement.
         */
        MEDIA,

        /**
         * Load blackout image.
         */
        IMAGE,

        /**
         * Display text.
         */
        TEXT,

        /**
         * Display error message.
         */
        ERROR,

        /**
         * Unknown type or situation where no blackout should be displayed.
         */
        NONE
    }

    /**
     * Equality uses only type and argument. Two errors with the same message compare equal, as do
     * every NONE instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Blackout

        if (argument != other.argument) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = argument.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "Blackout(type=$type, argument=$argument)"
    }
}
