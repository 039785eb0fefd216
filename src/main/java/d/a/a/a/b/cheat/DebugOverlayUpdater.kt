package d.a.a.a.b.cheat

import android.graphics.Color
import app.content.MemoryStats
import com.symerex.client.connect.core.trickery.DebugOverlay
import rx.functions.Action1

/**
 * Updates the [DebugOverlay] with the latest free memory and thread count, flagging a potential leak
 */
class DebugOverlayUpdater(private val overlay: DebugOverlay) : Action1<Long> {

    /**
     * Runs once per emitted tick; the tick value is ignored, so a null tick is accepted.
     */
    override fun call(number: Long?) {
        val stats = MemoryStats.sample()
        overlay.memoryText.text = "Free mem: ${stats.freeMemory} MB"
        overlay.threadsText.text = "Threads: ${stats.threadCount}"
        // The red background and tip are only set here, never cleared, so the warning stays after
        // the stats recover.
        if (stats.highThreadCount || stats.lowMemory) {
            overlay.setBackgroundColor(Color.parseColor("#55FF0000"))
            overlay.tipText.text = "!!!POTENTIAL LEAK!!!!"
        }
    }
}
