/*
 * Keeps configuration values in a mutable map that subclasses fill, and offers typed getters that
 * cast the stored value for a key. Each getter first checks that the map is non-empty, so any read
 * before the map is filled throws IllegalStateException. The object getters read the value as a
 * String and parse it as JSON with a lazily created Gson.
 */
package com.symerex.client.connect.core.util.clientconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type

abstract class ClientConfig {
    protected val mGson by lazy { Gson() }

    var configValues = mutableMapOf<String, Any>()

    interface CompletionListener {
        fun onCompleted()
        fun onError(throwable: Throwable)
    }

    private fun checkInitialized() {
        if (configValues.isEmpty()) {
            throw IllegalStateException("ClientConfig initialize must finish before trying to get a key!")
        }
    }

    fun getBoolean(key: String): Boolean {
        checkInitialized()
        // A missing key gives null, and then the non-null cast throws; a value of a different type
        // throws ClassCastException.
        return configValues[key] as Boolean
    }

    fun getString(key: String): String {
        checkInitialized()
        return configValues[key] as String
    }

    fun getInt(key: String): Int {
        checkInitialized()
        return configValues[key] as Int
    }

    fun getDouble(key: String): Double {
        checkInitialized()
        return configValues[key] as Double
    }

    fun getJSONObject(key: String): JSONObject {
        checkInitialized()
        return configValues[key] as JSONObject
    }

    fun getJSONArray(key: String): JSONArray {
        checkInitialized()
        return configValues[key] as JSONArray
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        return getObject(key, TypeToken.get(clazz).type)
    }

    fun <T> getObject(key: String, type: Type): T? {
        checkInitialized()
        return mGson.fromJson(getString(key), type)
    }
}
