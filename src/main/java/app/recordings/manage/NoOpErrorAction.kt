package app.recordings.manage

import rx.functions.Action1

/**
 * Error handler that does nothing
 */
internal object  NoOpErrorAction : Action1<Throwable> {
    /**
     * Swallows the error, so the stream ends without any report.
     */
    override fun call(error: Throwable) {
        // no operation
    }
}
