/*
 * Holds process-wide closed caption state and builds the labels for a caption on/off choice.
 * captionsEnabled can be set directly or through updateCaptionsEnabled, which also pushes the
 * value to enabledSubject subscribers. optionLabels and currentLabel read that flag together with
 * multipleCaptions and a client config setting. captioningManager and ccOptions are lateinit and
 * must be assigned before they are read.
 */
package app.captions

import android.view.accessibility.CaptioningManager
import app.base.AppServices
import app.base.R
import app.di.AppComponent
import app.player.CaptionStyleOptions
import com.symerex.client.connect.core.AppManager
import rx.subjects.PublishSubject
import java.util.Locale

/**
 * Manager for closed caption settings
 */
object ClosedCaptionManager {

    /**
     * A PublishSubject only delivers values emitted after a subscriber joins, so late subscribers
     * do not get the current state.
     */
    val enabledSubject = PublishSubject.create<Boolean>()
    val tag = ClosedCaptionManager::class.java.simpleName
    var multipleCaptions: Boolean = false
    var captionsEnabled: Boolean = false
    var apiCCPluginEnabled: Boolean = false
    lateinit var captioningManager: CaptioningManager
    lateinit var ccOptions: CaptionStyleOptions

    fun updateCaptionsEnabled(enabled: Boolean) {
        captionsEnabled = enabled
        enabledSubject.onNext(enabled)
    }

    val optionLabels: List<String> get() {
        val dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
        // The off label is always at index 0, and at most one more label follows, so the list has
        // one or two entries.
        val labels = arrayOf(dictionary.getString(R.string.cc_off_text)).toMutableList()

        if(multipleCaptions) {
            // get language name based on if clientconfig setting is enabled
            if(AppServices.getClientConfig().getBoolean("enable_multiple_close_captions")) {
                val locale = Locale("eng").getDisplayName(Locale.ENGLISH)
                val langName = String.format(dictionary.getString(R.string.cc_language), locale)
                labels.add(langName)
            } else {
                labels.add(dictionary.getString(R.string.cc_on_text))
            }
        }
        return labels
    }

    val currentLabel: String get() {
        val options = optionLabels
        // For example, with captions enabled but multipleCaptions false, the list is just the off
        // label, so that label is returned.
        val optionLabel = if(!captionsEnabled || options.size <= 1) { options[0] } else { options[1] }
        return optionLabel
    }
}
