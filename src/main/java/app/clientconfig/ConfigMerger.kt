package app.clientconfig

import org.json.JSONObject

/**
 * Copies config keys from a JSON object into the config map.
 */
object ConfigMerger {

    /**
     * Every key of [source] is put into [target] with its JSON value (Boolean, Int, Double, String,
     * JSONObject or JSONArray), replacing a value already there, so later sources win. A null
     * source changes nothing.
     */
    @JvmStatic
    fun merge(target: MutableMap<String, Any>, source: JSONObject?) {
        if (source == null) {
            return
        }
        val keys = source.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            target[key] = source.get(key)
        }
    }
}
