/*
 * Returns the sum of two Long values; a null for either throws.
 */
package app.recordings.manage

import rx.functions.Func2

internal object LongSum : Func2<Long, Long, Long> {
    override fun call(previousResult: Long?, listSize: Long?): Long {
        return previousResult!! + listSize!!
    }
}
