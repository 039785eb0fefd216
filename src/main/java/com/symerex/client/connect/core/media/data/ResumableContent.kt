/*
 * Pairs a content category with a flag saying whether it can resume.
 */
package com.symerex.client.connect.core.media.data

data class ResumableContent (
    var contentType: Type,
    var resumable: Boolean
) {
    enum class Type {
        LIVE, CATCHUP, STARTOVER, BLACKOUT, OTHER
    }
}
