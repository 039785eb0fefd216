/*
 * Non-blocking check rule of type 17 that passes when recovery is inactive or the content is live;
 * its fallback emits false.
 */
package app.playback.checks.rules

import app.recovery.RecoveryPlayMonitor
import com.symerex.client.connect.core.datasources.ContentData
import rx.Observable

class DrmPlaybackCheck(private val data: ContentData, private val drMgr: RecoveryPlayMonitor) : CheckRule {
    override fun getType(): Int {
        return 17
    }

    override fun evaluate(): Observable<Boolean> {
        // Live means a channel, or a program that is on air; e.g. an off-air program while
        // recovery is active emits false.
        val isLiveOrChannelDecoded = data.dataType === ContentData.Type.CHANNEL
                || data.dataType === ContentData.Type.PROGRAM && data.isOnAir
        return Observable.just(!drMgr.isRecoveryActive || isLiveOrChannelDecoded)
    }

    override fun evaluateFallback(): Observable<Boolean> = Observable.just(false)

    override fun isBlocking(): Boolean = false
}
