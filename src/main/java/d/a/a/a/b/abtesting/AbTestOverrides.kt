/*
 * Reads an A/B testing override stored as a JSON string in preferences; returns null when none is
 * stored or the string is not valid JSON.
 */
package d.a.a.a.b.abtesting

import android.content.Context
import android.util.Log

import app.base.PreferencesReader

import org.json.JSONException
import org.json.JSONObject

object AbTestOverrides {

    fun loadAbTestOverride(context: Context): JSONObject? {
        try {
            val abTestOverrideString = PreferencesReader(context).getString("override_ab_testing", null)
            return abTestOverrideString?.let { JSONObject(abTestOverrideString) }
        } catch (e: JSONException) {
            Log.d("a", "Error parsing AB testing override")
        }

        return null
    }
}
