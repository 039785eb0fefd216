package app.recordings.manage

import rx.functions.Action0

/**
 * Passed with RecordingUsageErrorLogger when recordings are refreshed on foreground.
 */
object NoOpAction2 : Action0 {
    override fun call() { }
}
