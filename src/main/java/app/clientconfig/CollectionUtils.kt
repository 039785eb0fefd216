package app.clientconfig

import android.content.Context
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
}
