/*
 * Maps each value passed to this RxJava Func1 to a RefreshResult: the value is cast to Token,
 * combined with the idmCredentialInfo of the sequence owner's current auth info, and stamped with
 * the server time in seconds.
 */
package app.auth.store

import rx.functions.Func1
import app.auth.RefreshResult
import app.subscribe.TimeUtil
import com.symerex.client.auth.ProfileSwitchSequence
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.platform.identity.dto.Token

class TokenPairMapper<T, R>(private val sequence: ProfileSwitchSequence<Any?>) : Func1<Any, RefreshResult> {
    override fun call(token: Any): RefreshResult {
        return RefreshResult.fromAuthInfo(
            AuthenticationInfo.CREATOR.fromToken(
                token as Token,
                sequence.owner.authInfo.idmCredentialInfo
            ),
            TimeUtil.serverNowSeconds()
        )
    }
}
