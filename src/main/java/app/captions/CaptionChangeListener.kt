/*
 * Mirrors system captioning changes into ClosedCaptionManager's shared state and logs each
 * callback to RemoteLogHub. Enabled and font-scale changes each update one field, a style change
 * rebuilds ccOptions, and a locale change is only logged. The manager's lateinit captioningManager
 * and ccOptions must be assigned before any callback arrives.
 */
package app.captions

import android.view.accessibility.CaptioningManager
import app.analytics.RemoteLogHub
import app.player.CaptionStyleOptions
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import java.util.Locale

class CaptionChangeListener : CaptioningManager.CaptioningChangeListener() {

    override fun onEnabledChanged(enabled: Boolean) {
        // Reads isEnabled from the manager rather than using the argument, and sets the field
        // directly, so enabledSubject does not emit here as it does through updateCaptionsEnabled.
        ClosedCaptionManager.captionsEnabled = ClosedCaptionManager.captioningManager.isEnabled
        RemoteLogHub.getInstance().log(ClosedCaptionManager.tag, LogLevel.DEBUG,
                "CaptioningChangeListener.onEnabledChanged, enabled=$enabled, state=${ClosedCaptionManager.captionsEnabled}")
    }

    override fun onFontScaleChanged(fontScale: Float) {
        ClosedCaptionManager.ccOptions.textScale = fontScale
        RemoteLogHub.getInstance().log(ClosedCaptionManager.tag, LogLevel.DEBUG,
                "CaptioningChangeListener.onFontScaleChanged, fontScale=$fontScale")
    }

    override fun onLocaleChanged(locale: Locale?) {
        RemoteLogHub.getInstance().log(ClosedCaptionManager.tag, LogLevel.DEBUG,
                "CaptioningChangeListener.onLocaleChanged, locale=$locale")
    }

    override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
        RemoteLogHub.getInstance().log(ClosedCaptionManager.tag, LogLevel.DEBUG,
                "CaptioningChangeListener.onUserStyleChanged")
        val fontScale = ClosedCaptionManager.captioningManager.fontScale
        // Replaces the whole options object, so any textScale set earlier by onFontScaleChanged
        // gives way to the scale read just above.
        ClosedCaptionManager.ccOptions = CaptionStyleOptions(userStyle, fontScale)
    }
}
