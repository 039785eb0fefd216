package app.base

import android.content.Context
import android.net.Uri

class PreferencesReader(context: Context) {
    private val appContext: Context

    init {
        appContext = context.applicationContext
    }

    fun getString(key: String, defaultValue: String?): String? {
        val resolver = appContext.contentResolver
        val cursor = resolver.query(
                buildUri(appContext, key, "string"),
                null,
                null,
                null,
                null)
        var value: String? = defaultValue
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0)
            }
            cursor.close()
        }
        return value
    }

    fun getBoolean(key: String, defaultValue: Boolean?): Boolean? {
        val resolver = appContext.contentResolver
        val cursor = resolver.query(buildUri(appContext, key, "boolean"), null, null, null, null)
        var value = defaultValue
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Any positive integer reads as true; zero or a negative value gives false.
                value = cursor.getInt(0) > 0
            }
            cursor.close()
        }
        return value
    }

    companion object {
        private var authority: String? = null
        private var baseUri: Uri? = null
        private fun buildUri(context: Context, key: String, type: String): Uri {
            if (baseUri == null) {
                authority = context.getString(R.string.lmao_preferences_authority)
                baseUri = Uri.parse("content://$authority")
            }
            return baseUri!!.buildUpon().appendPath(key).appendPath(type).build()
        }
    }
}
