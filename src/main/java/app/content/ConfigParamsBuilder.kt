/*
 * Collects plain parameters and returns them with one extra config_params entry, which packs the
 * device query string and any encodedParams into URL-safe Base64.
 */
package app.content

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import app.content.AppUtils as FeatureFlags

class ConfigParamsBuilder {
    private val params = HashMap<String, String>()
    /**
     * Callers fill this map directly; nothing in this class adds to it. Its keys are appended
     * unencoded and its values URL-encoded.
     */
    val encodedParams = HashMap<String, String>()

    fun put(key: String, value: String) {
        params[key] = value
    }

    fun putParam(key: String, value: String) {
        put(key, value)
    }

    fun containsKey(key: String): Boolean {
        return params.containsKey(key)
    }

    fun toConfigMap(): Map<String, String> {
        val paramsMap = HashMap<String, String>()
        paramsMap.putAll(params)
        val extraParams = StringBuilder(FeatureFlags.getDeviceQueryString())
        if (encodedParams.isNotEmpty()) {
            for (entry in encodedParams) {
                // HashMap order is unspecified, so the order of pairs inside config_params can
                // vary.
                extraParams.append("&").append(entry.key).append("=")
                try {
                    val encodedValue = URLEncoder.encode(entry.value, "UTF-8")
                    extraParams.append(encodedValue)
                } catch (_: UnsupportedEncodingException) {
                    extraParams.append(entry.value)
                }
            }
        }
        // A device string "a=1" plus {q: "x y"} becomes "a=1&q=x+y" before encoding, with no line
        // breaks. A config_params key set through put is overwritten.
        val encodedBytes = Base64.encodeToString(extraParams.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        paramsMap["config_params"] = encodedBytes
        return paramsMap
    }
}
