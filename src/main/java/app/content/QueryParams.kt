/*
 * Holds string query parameters in a map and fills it from a query string or from the part of a
 * URI after its first '?'. Each put and parse method goes through putIfValid, so empty values, and
 * names that isValidParam rejects, stay out; subclasses override isValidParam.
 */
package app.content

import app.track.model.CollectionUtils as MobiUtil
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

open class QueryParams {

    @JvmField val params = HashMap<String, String>()

    fun putLong(param: String, value: Long) {
        putIfValid(param, value.toString())
    }

    fun putIfValid(param: String, value: String?) {
        // Null or empty values are dropped silently, without error and without removing an
        // existing entry.
        if (value != null && value.isNotEmpty() && MobiUtil.isNotEmpty(param) && MobiUtil.isNotEmpty(value) && isValidParam(param)) {
            params[param] = value
        }
    }

    fun contains(param: String) = params.containsKey(param)

    operator fun get(param: String) = params[param]

    fun getParam(param: String) = params[param]

    fun remove(param: String) = params.remove(param)

    fun putIfAbsent(param: String, value: String?) {
        // An existing key is kept even if the new value is valid.
        if (!params.containsKey(param)) {
            putIfValid(param, value)
        }
    }

    fun parseQuery(query: String) {
        parseQueryString(query, true)
    }

    fun parseUri(uri: String) {
        // Only text after the first '?' is parsed; a URI without a '?', or ending in one, changes
        // nothing.
        if (uri.length <= 1) return
        val queryBegin = uri.indexOf('?')
        if (queryBegin > -1 && queryBegin + 1 < uri.length) {
            parseQueryString(uri.substring(queryBegin + 1), true)
        }
    }

    fun parseQueryString(queryString: String, decode: Boolean) {
        if (MobiUtil.isNotEmpty(queryString)) {
            // Each pair needs exactly one '='. For "a=1&b&c=x=y&d=" only a is kept: b and c fail
            // the size check, and d has an empty value.
            queryString.removePrefix("?")
                .split("&")
                .map { it.split("=") }
                .filter { it.size == 2 }
                .forEach {
                    if (decode) {
                        val key = try {
                            // If decoding fails with an unsupported encoding, the raw text is
                            // used.
                            URLDecoder.decode(it[0], "UTF-8")
                        } catch (unsupportedEncodingException: UnsupportedEncodingException) {
                            it[0]
                        }

                        var value = try {
                            URLDecoder.decode(it[1], "UTF-8")
                        } catch (unsupportedEncodingException: UnsupportedEncodingException) {
                            it[1]
                        }

                        putIfValid(key, value)
                    } else {
                        putIfValid(it[0], it[1])
                    }
                }
        }
    }

    open fun isValidParam(param: String) = true

}
