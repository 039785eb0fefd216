/*
 * Converts seconds to fractional hours, e.g. 5400 gives 1.5.
 */
package app.recordings.manage

import rx.functions.Func1

internal object SecondsToHours : Func1<Long, Float> {
    override fun call(durationSeconds: Long) = durationSeconds.toFloat() / 3600
}
