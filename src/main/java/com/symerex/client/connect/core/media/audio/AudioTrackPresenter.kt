/*
 * Turns an audio track's language code and channel type into a localized display string. When
 * label mapping is enabled, by an app override or a client config flag, a nested generator parses
 * a JSON list of code-to-label mappings from client config and resolves the labels through the
 * dictionary. Otherwise the English display name of the language code is used. Both paths end in
 * constructString, which picks the dictionary template from the track type.
 */
package com.symerex.client.connect.core.media.audio

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.mediaengine.MobiAudioTrackType
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.content.dictionary.Dictionary
import app.settings.AppConfigOverrides
import app.track.model.AudioTrackKey
import java.util.Locale

class AudioTrackPresenter(clientConfig: ClientConfig, val dictionary: Dictionary) {

    lateinit var labelGenerator: LabelGenerator

    /**
     * The override flag takes precedence: when it is set, the client config flag is ignored, and
     * labelGenerator stays unassigned unless the second override is also true.
     */
    init {
        val labelMappingOverride = AppConfigOverrides.getBooleanOverride(AppStrings.pref_audio_language_label_mappings_override)
        if (labelMappingOverride == true) {
            if (AppConfigOverrides.getBooleanOverride(AppStrings.pref_enable_audio_language_label_mappings) == true)
                labelGenerator = LabelGenerator(clientConfig, dictionary)
        } else if (clientConfig.getBoolean("enable_audio_language_label_mapping")) {
            labelGenerator = LabelGenerator(clientConfig, dictionary)
        }
    }

    fun getDisplayTrack(track: AudioTrackKey): String {
        // The isInitialized check is needed because labelGenerator may never be assigned; an empty
        // mapping list also takes the locale fallback.
        return if (::labelGenerator.isInitialized && labelGenerator.hasLabels()) {
            constructString(track.type, labelGenerator.getLabel(track.language), false)
        } else {
            val language = Locale(track.language).getDisplayLanguage(Locale.ENGLISH)
            constructString(track.type, language, true)
        }
    }

    /**
     * shouldAppendLanguage changes only the stereo cases; for STEREO with false, the mapped label
     * is returned as is.
     */
    fun constructString(type: MobiAudioTrackType, language: String, shouldAppendLanguage: Boolean): String {
        return when (type) {
            MobiAudioTrackType.DES_SURROUND -> dictionary.getString(AppStrings.audio_track_dolby_descriptive, language)
            MobiAudioTrackType.SURROUND -> dictionary.getString(AppStrings.audio_track_dolby_language, language)
            MobiAudioTrackType.DES_STEREO -> if (shouldAppendLanguage) dictionary.getString(AppStrings.audio_track_stereo_descriptive, language) else dictionary.getString(AppStrings.audio_track_descriptive, language)
            MobiAudioTrackType.STEREO -> if (shouldAppendLanguage) dictionary.getString(AppStrings.audio_track_stereo_language, language) else language
        }
    }

    class LabelGenerator(clientConfig: ClientConfig, val dictionary: Dictionary) {

        var labels: ArrayList<AudioTrackLabel>
        val defaultLabel: String

        init {
            val labelsJson = clientConfig.getString("audio_language_label_mappings")
            val listTypeToken = object : TypeToken<ArrayList<AudioTrackLabel>>() {}
            labels = GsonBuilder().create().fromJson(labelsJson, listTypeToken.type)
            for (label in labels) {
                val message = "Codes:" + label.codes + " Label:" + getDisplayName(label)
                RemoteLogHub.getInstance().log("AudioTrackPresenter", LogLevel.INFO, message)
            }
            // The first entry whose codes include "default" supplies the fallback. If there is
            // none, or its key has no dictionary string, tertiary_text is used.
            val default = labels.firstOrNull { contains(it, "default") }
            defaultLabel = default?.let { getDisplayName(it) } ?: dictionary.getString(AppStrings.tertiary_text)
        }

        private fun contains(label: AudioTrackLabel, code: String?): Boolean {
            return label.codes.contains(code)
        }

        private fun getDisplayName(label: AudioTrackLabel): String? {
            return dictionary.getStringForKey(label.display_name_key)
        }

        fun getLabel(code: String?): String {
            // The first matching entry wins, so a duplicated code resolves to the earliest
            // mapping. A null or unmatched code, or a key with no string, returns defaultLabel.
            val label = labels.firstOrNull { contains(it, code) }
            return label?.let { getDisplayName(it) } ?: defaultLabel
        }

        fun hasLabels(): Boolean {
            return labels.isNotEmpty()
        }

        /**
         * Gson fills these properties by name, so the JSON entries use the keys codes and
         * display_name_key.
         */
        data class AudioTrackLabel(var codes: List<String>, var display_name_key: String)
    }

    companion object
}
