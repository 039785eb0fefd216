/*
 * Receives failures from the program fetch started in ProgramInfoPresenter.bindContent and writes
 * them to the presenter's remote logger at error level, tagged with the requested media type.
 */
package app.channel.switching

import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.media.constants.MediaConstants
import rx.functions.Action1

/**
 * Log a failure to fetch program data.
 */
internal class ProgramFetchErrorHandler(
    private val presenter: ProgramInfoPresenter,
    private val mediaType: MediaConstants.MEDIA_TYPE
) : Action1<Throwable> {
    override fun call(e: Throwable) {
        presenter.logger.log("a2", EventConstants.LogLevel.ERROR, "Cannot fetch program data for type {} {}", mediaType, e);
    }
}
