package app.auth.store

import c0.e0.b
import com.symerex.client.auth.ProfileSwitchSequence
import com.symerex.platform.identity.dto.Token

class TokenUpdateAction<T>(private val sequence: ProfileSwitchSequence<T>) :
    b<Any> {
    override fun call(token: Any) {
        // Unchecked cast: a non-Token argument throws ClassCastException before anything is
        // stored.
        sequence.updatedMobiTokenPair.element = token as Token
    }
}
