/*
 * Shares one untyped instance; each call casts its input to ProgramData, which throws for anything
 * else, and returns a Single holding the wrapping ProgramItem, cast unchecked to R.
 */
package player.analytics

import d.a.a.a.b.epg.ProgramItem
import rx.Single
import com.symerex.client.rest.data.ProgramData
import rx.functions.Func1

/**
 * Maps ProgramData into a wrapped ProgramItem
 */
class ProgramMapper<T, R> : Func1<T, R> {
    @Suppress("UNCHECKED_CAST")
    override fun call(entry: T): R {
        return Single.just(ProgramItem(entry as ProgramData)) as R
    }

    companion object {
        @JvmField
        val instance = ProgramMapper<Any, Any>()
    }
}
