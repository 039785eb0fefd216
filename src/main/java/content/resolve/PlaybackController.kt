package content.resolve

import android.os.Bundle
import com.symerex.client.connect.core.flow.FlowAction

/**
 * Flow actions, links and key/value pairs route through these methods. Each handler returns a
 * Boolean.
 */
interface PlaybackController {

    fun handleBundle(bundle: Bundle): Boolean
    fun handleAction(action: FlowAction): Boolean
    fun handleLink(link: String): Boolean
    fun handleLinkAction(link: String, action: FlowAction): Boolean
    fun handleLinkActionTarget(link: String, action: FlowAction, target: String): Boolean
    fun handleKeyValue(key: String, value: String): Boolean

    fun acceptBundle(bundle: Bundle): Boolean
    fun acceptAction(action: FlowAction): Boolean
    fun acceptLinkAction(link: String, action: FlowAction): Boolean
    fun acceptKeyValue(key: String, value: String): Boolean

    fun confirmAction(action: FlowAction): Boolean
    fun confirmLinkAction(link: String, action: FlowAction): Boolean
    fun confirmKeyValue(key: String, value: String): Boolean

    fun dismissAction(action: FlowAction): Boolean
    fun dismissLinkAction(link: String, action: FlowAction): Boolean

    fun startAction(action: FlowAction): Boolean
    fun startLinkAction(link: String, action: FlowAction): Boolean

    fun stopAction(action: FlowAction): Boolean
    fun stopLinkAction(link: String, action: FlowAction): Boolean

    fun toggleAction(action: FlowAction): Boolean

    fun restartAction(action: FlowAction): Boolean

    fun retryAction(action: FlowAction): Boolean

    fun skipAction(action: FlowAction): Boolean

    fun seekAction(action: FlowAction): Boolean

    fun castAction(action: FlowAction): Boolean

    fun recordAction(action: FlowAction): Boolean

    fun trailerAction(action: FlowAction): Boolean

    fun adAction(action: FlowAction): Boolean

    fun playAction(action: FlowAction): Boolean

    /**
     * Read-only state queries for the current playback.
     */
    fun isReady(): Boolean
    fun isLoading(): Boolean
    fun isPaused(): Boolean
    fun isStopped(): Boolean
    fun isLive(): Boolean
    fun isBuffering(): Boolean
    fun isEnded(): Boolean
    fun isSeekable(): Boolean
    fun isCasting(): Boolean
    fun isRecording(): Boolean
    fun isTrailer(): Boolean
    fun isAds(): Boolean
    fun isPlaying(): Boolean
    fun isEnabled(): Boolean
    fun isVisible(): Boolean
    fun isSelected(): Boolean
    fun isLocked(): Boolean
    fun isExpanded(): Boolean
    fun isRotated(): Boolean
    fun isMini(): Boolean
    fun isMuted(): Boolean
    fun isFullscreen(): Boolean

    /**
     * Direct transport controls, separate from the FlowAction handlers.
     */
    fun play(): Boolean
    fun pause(): Boolean
    fun reset()
    fun isActive(): Boolean
    fun isDone(): Boolean
}
