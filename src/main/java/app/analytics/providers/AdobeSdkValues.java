package app.analytics.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.symerex.client.connect.core.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Values of the Adobe Mobile SDK that its public API (Config, Visitor, AudienceManager,
 * Analytics) has no getter for. The settings come from the SDK's configuration file that the app
 * ships in assets; the Audience Manager blob and location hint come from the SDK's own store,
 * where its visitor ID service keeps them after each sync.
 */
public final class AdobeSdkValues {

    /** The configuration file the SDK reads from assets. */
    public static final String CONFIG_FILE = "ADBMobileConfig.json";

    /** The preferences file the SDK keeps its state in. */
    public static final String SDK_PREFERENCES = "APP_MEASUREMENT_CACHE";

    /** The Audience Manager blob ("aamb") the visitor ID service stored. */
    public static final String KEY_BLOB = "ADBMOBILE_PERSISTED_MID_BLOB";

    /** The Audience Manager location hint ("aamlh") the visitor ID service stored. */
    public static final String KEY_LOCATION_HINT = "ADBMOBILE_PERSISTED_MID_HINT";

    private static JSONObject config;

    private AdobeSdkValues() {
    }

    /**
     * A string setting of the shipped configuration file, e.g. ("analytics", "rsids").
     *
     * @return the value, or null when the file, the section or the key is missing
     */
    public static synchronized String configString(String section, String key) {
        if (config == null) {
            config = readConfig();
        }
        JSONObject settings = config.optJSONObject(section);
        if (settings == null || !settings.has(key)) {
            return null;
        }
        return settings.optString(key);
    }

    /**
     * A value the SDK's visitor ID service stored, see {@link #KEY_BLOB} and
     * {@link #KEY_LOCATION_HINT}.
     *
     * @return the value, or null before the first visitor ID sync
     */
    public static String visitorValue(String key) {
        Context context = AppManager.getAppContext();
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(SDK_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    private static JSONObject readConfig() {
        Context context = AppManager.getAppContext();
        if (context != null) {
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // an unreadable file counts as an empty one
            }
        }
        return new JSONObject();
    }
}
