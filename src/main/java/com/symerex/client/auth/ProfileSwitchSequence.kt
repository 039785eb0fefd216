package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.platform.identity.dto.Token
import kotlin.jvm.internal.Ref

/**
 * State of one profile switch: the auth info the switch starts from and the token the server
 * answered for the new profile (set by TokenUpdateAction).
 */
class ProfileSwitchSequence<T>(
        val owner: Owner,
        val fromProfileId: String,
        val toProfileId: String
) {

    /**
     * The login the switch starts from; its IDM credentials carry over to the new profile.
     */
    class Owner(val authInfo: AuthenticationInfo)

    val updatedMobiTokenPair: Ref.ObjectRef<Token?> = Ref.ObjectRef<Token?>()
}
