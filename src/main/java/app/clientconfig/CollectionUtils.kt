package app.clientconfig

import android.content.Context
import app.base.AppStrings
import app.settings.AppConfigOverrides
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Reads the client config sources kept on the device.
 */
object CollectionUtils {

    /**
     * Parses the asset [fileName] as a JSON object. A missing asset or text that is not a JSON
     * object gives null.
     */
    @JvmStatic
    fun readJsonAsset(context: Context, fileName: String): JSONObject? {
        return try {
            val text = context.assets.open(fileName).bufferedReader().use { it.readText() }
            JSONObject(text)
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }

    /**
     * Reads the client config overrides set in the LMAO companion app: a JSON object kept as the
     * string override [AppStrings.pref_config_client_config_overrides]. Gives null when overrides
     * are ignored, none is set, or the text is not a JSON object. [AppConfigOverrides.init] has
     * run by then (AppManager.onCreate calls it before the components are built).
     */
    @JvmStatic
    fun readLocalOverrides(@Suppress("UNUSED_PARAMETER") context: Context): JSONObject? {
        val text = AppConfigOverrides.getStringOverride(AppStrings.pref_config_client_config_overrides) ?: return null
        return try {
            JSONObject(text)
        } catch (e: JSONException) {
            null
        }
    }
}
