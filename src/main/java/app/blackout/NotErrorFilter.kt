/*
 * Drops blackout results of type ERROR so the controller never applies them, leaving the last
 * applied policy in place.
 */
package app.blackout

import com.symerex.client.connect.core.media.blackout.Blackout
import rx.functions.Func1

object NotErrorFilter : Func1<Blackout, Boolean?> {
    override fun call(blackout: Blackout): Boolean? {
        return blackout.type != Blackout.Type.ERROR
    }
}
