/*
 * Gives MediaUrlBuilder the DASH transport and the three shared-preference key names for its VOD,
 * live and recording URL templates. HlsUrlTemplates uses a parallel set of keys with an HLS infix.
 */
package app.captions

import android.content.SharedPreferences
import app.content.AppInfoProvider
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TRANSPORT

/**
 * Manages DASH URL templates
 */
class DashUrlTemplates(prefsManager: SharedPreferences, applicationInfo: AppInfoProvider)
    :   MediaUrlBuilder(MEDIA_TRANSPORT.DASH, prefsManager, applicationInfo) {

    override fun getVodKey(): String {
        return "SHARED_PREF_URL_TEMPLATE_VOD"
    }

    override fun getLiveKey(): String {
        return "SHARED_PREF_URL_TEMPLATE_LIVE"
    }

    override fun getRecordingKey(): String {
        return "SHARED_PREF_URL_TEMPLATE_RECORDING"
    }
}
