/*
 * Gives MediaUrlBuilder the HLS5 transport and the shared-preference keys for its VOD, live and
 * recording URL templates, and sets launchSequence to true at construction.
 */
package app.captions

import android.content.SharedPreferences
import app.content.AppInfoProvider
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TRANSPORT

/**
 * Manages HLS URL templates
 */
class HlsUrlTemplates(prefsManager: SharedPreferences, applicationInfo: AppInfoProvider)
    :   MediaUrlBuilder(MEDIA_TRANSPORT.HLS5, prefsManager, applicationInfo) {
    init {
        // Of the two template classes, only HLS sets launchSequence.
        launchSequence = true
    }

    /**
     * These keys differ from the DASH keys, so both template sets can sit in one SharedPreferences
     * file without clashing.
     */
    override fun getVodKey(): String {
        return "SHARED_PREF_HLS_URL_TEMPLATE_VOD"
    }

    override fun getLiveKey(): String {
        return "SHARED_PREF_HLS_URL_TEMPLATE_LIVE"
    }

    override fun getRecordingKey(): String {
        return "SHARED_PREF_HLS_URL_TEMPLATE_RECORDING"
    }
}
