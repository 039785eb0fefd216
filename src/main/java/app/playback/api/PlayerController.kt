/*
 * Controls a player: it reads the current URL and duration, prepares playback at a position, and
 * starts playback, with or without a start position. play and playAt report the outcome as a
 * Result.
 */
package app.playback.api

import com.symerex.client.connect.core.media.PlayableParams

interface PlayerController {
    fun getCurrentUrl(): String?

    fun getDuration(): Long

    fun play(playableParams: PlayableParams): Result

    fun playAt(playableParams: PlayableParams, position: Long): Result

    fun prepare(playableParams: PlayableParams, position: Long)

    /**
     * The private constructor means Results come only from success() or failure(); isSuccess is
     * true exactly when error is null.
     */
    class Result private constructor(val error: Error?) {
        fun isSuccess(): Boolean {
            return error == null
        }

        data class Error @JvmOverloads constructor(val code: Long, val message: String, val diagnosticCode: String? = null)

        object Success {
            fun create(): Result {
                return Result(null)
            }
        }

        companion object {
            @JvmStatic fun failure(error: Error): Result {
                return Result(error)
            }

            @JvmStatic fun success(): Result {
                return Success.create()
            }
        }
    }
}
