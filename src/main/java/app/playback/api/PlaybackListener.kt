/*
 * Gives the current playback position and receives error reports and stop requests.
 */
package app.playback.api

interface PlaybackListener {
    val position: Long

    fun reportError(errorCode: Long, message: String, diagnosticCode: String?)

    fun stop()
}
