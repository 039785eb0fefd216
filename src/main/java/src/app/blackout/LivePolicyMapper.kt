package app.blackout

import d.a.a.a.b.epg.ChannelItem
import rx.functions.Func1
import com.symerex.client.connect.core.media.blackout.Blackout
import com.symerex.platform.core.dto.TsBlackoutPolicy

/**
 * The [LivePolicyMapper] class is used for [Func1].
 * It determines really blacked out live: the first policy that applies to this device is taken,
 * unless its content is the channel's own media.
 */
class LivePolicyMapper(

    private val repository: BlackoutPolicyProvider,
    private val channel: ChannelItem

) : Func1<List<TsBlackoutPolicy>, Blackout> {

    override fun call(policies: List<TsBlackoutPolicy>): Blackout {
        // Only the first policy that applies to this device counts. Later matching policies are
        // ignored even if their content differs.
        val applicablePolicy = policies.firstOrNull {
            repository.appliesToDevice(it.deviceTypes)
        }

        // Content equal to the channel's own media means no replacement, so null is passed. With
        // no applicable policy, null is passed too.
        val mediaId = if (applicablePolicy?.actions?.content == channel.mediaId) {
            null
        } else {
            applicablePolicy?.actions?.content
        }

        return Blackout(mediaId)
    }
}
