package app.blackout

import rx.functions.Func1
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.media.blackout.Blackout

/**
 * The [LiveErrorHandler] class is used for [Func1]
 * to turn a failed request into a [Blackout].
 */
class LiveErrorHandler(
    private val repository: BlackoutPolicyProvider
) : Func1<Throwable, Blackout> {

    override fun call(e: Throwable): Blackout {
        repository.logger.log("d", LogLevel.ERROR, "Live API request failed: $e. Returning empty policy...")

        // The error is wrapped in the Blackout and returned instead of thrown, so the caller still
        // gets a value.
        return Blackout(e)
    }
}
