/*
 * RxJava action that casts each emitted value to Token and assigns it to the sequence's
 * updatedMobiTokenPair element; a value that is not a Token throws ClassCastException.
 */
package app.auth.store

import rx.functions.Action1
import com.symerex.client.auth.ProfileSwitchSequence
import com.symerex.platform.identity.dto.Token

class TokenUpdateAction<T>(private val sequence: ProfileSwitchSequence<T>) :
    Action1<Any> {
    override fun call(token: Any) {
        sequence.updatedMobiTokenPair.element = token as Token
    }
}
