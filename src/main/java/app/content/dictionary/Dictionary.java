package app.content.dictionary;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.connect.core.AppManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Client dictionary: the strings downloaded from the static dictionary service, keyed by the
 * resource entry name of the bundled string they replace. A key missing from the download falls
 * back to the bundled resource. Placeholders such as "{CARRIER_DISPLAY_NAME}" are filled in on
 * every lookup.
 */
public class Dictionary {

    /**
     * The last dictionary created; the app component creates one at startup.
     */
    public static Dictionary instance = null;

    public final Logger logger = LoggerFactory.getLogger(Dictionary.class);
    public final Context context;
    /**
     * Global placeholders; each value is read when a string is looked up, not when it is stored.
     */
    public final Map<String, Function0<String>> placeholders;
    /**
     * Downloaded strings, replaced as a whole when a new download arrives.
     */
    public volatile Map<String, String> strings = new HashMap<>();
    public String language;
    /**
     * Emits when a loaded dictionary has another language than the one before it.
     */
    public final LanguageState languageState = new LanguageState();

    public Dictionary(Context context, Map<String, Function0<String>> placeholders) {
        this.context = context;
        this.placeholders = placeholders;
        instance = this;
    }

    public static Dictionary getInstance() {
        if (instance == null) {
            instance = new Dictionary(AppManager.getAppContext(), new HashMap<String, Function0<String>>());
        }
        return instance;
    }

    public String getLanguage() {
        return language != null ? language : new DictionaryLocale().getLanguage();
    }

    /**
     * Called with the downloaded strings file. The file is also kept on disk so a later failed
     * download can still use it.
     */
    public void onDownloaded(Context context, DictionaryLocale locale, String resource, JsonObject response) {
        strings = toMap(response);
        File file = cacheFile(context, resource);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"))) {
            writer.write(response.toString());
        } catch (IOException e) {
            logger.warn("Could not store dictionary " + resource, e);
        }
    }

    public void onLoadFinished(DictionaryLocale locale) {
        String previous = language;
        language = locale.getLanguage();
        logger.info("Dictionary loaded for language " + language + " with " + strings.size() + " strings");
        // The first load sets the language without counting as a change.
        if (previous != null && !previous.equals(language)) {
            languageState.onLanguageChanged(language);
        }
    }

    /**
     * Falls back to the copy stored by the last successful download; without one the bundled
     * strings stay in use.
     */
    public void onDownloadFailed(String resource, DictionaryLocale locale, Context context, Throwable error) {
        logger.warn("Dictionary download failed for " + resource, error);
        File file = cacheFile(context, resource);
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"))) {
            strings = toMap(JsonParser.parseReader(reader).getAsJsonObject());
            language = locale.getLanguage();
        } catch (Exception e) {
            logger.warn("Could not read stored dictionary " + resource, e);
        }
    }

    /**
     * The downloaded string for a key, or null when the download has none.
     */
    public String getStringForKey(String key) {
        String value = strings.get(key);
        return value == null ? null : replace(value, null);
    }

    /**
     * The downloaded string for a key, or the given fallback when the download has none.
     */
    public String lookup(String key, String fallback) {
        String value = getStringForKey(key);
        return value != null ? value : fallback;
    }

    public String translate(String key, String fallback) {
        return lookup(key, fallback);
    }

    public String getString(String key, String fallback) {
        return lookup(key, fallback);
    }

    public String getString(int resId) {
        return getString(resId, (Map<String, ?>) null);
    }

    /**
     * The string for a resource id with each key of the map replaced by its value.
     */
    public String getString(int resId, Map<String, ?> replacements) {
        String value = null;
        Resources resources = context.getResources();
        try {
            value = strings.get(resources.getResourceEntryName(resId));
            if (value == null) {
                value = resources.getString(resId);
            }
        } catch (Resources.NotFoundException e) {
            logger.warn("No string for resource " + resId);
            value = "";
        }
        return replace(value, replacements);
    }

    public String get(int resId) {
        return getString(resId);
    }

    public String getText(int resId) {
        return getString(resId);
    }

    public String getMessage(int resId) {
        return getString(resId);
    }

    public String trans(int resId) {
        return getString(resId);
    }

    public String translate(int resId) {
        return getString(resId);
    }

    public String translate(int resId, Map<String, ?> replacements) {
        return getString(resId, replacements);
    }

    public String transFormat(int resId, Map<String, ?> replacements) {
        return getString(resId, replacements);
    }

    public String localize(int resId) {
        return getString(resId);
    }

    public String localize(int resId, Map<String, ?> replacements) {
        return getString(resId, replacements);
    }

    public String getStringReplaced(int resId, Map<String, ?> replacements) {
        return getString(resId, replacements);
    }

    public String getStringReplace(int resId, Map<String, ?> replacements) {
        return getString(resId, replacements);
    }

    public String formatString(int resId, Map<String, ?> replacements) {
        return getString(resId, replacements);
    }

    /**
     * A single map argument fills placeholders; any other arguments go to String.format.
     */
    public String format(int resId, Object... args) {
        if (args.length == 1 && args[0] instanceof Map) {
            return getString(resId, (Map<String, ?>) args[0]);
        }
        return String.format(getString(resId), args);
    }

    public String getFormattedString(int resId, Object... args) {
        return format(resId, args);
    }

    public String getString(int resId, Object... args) {
        return format(resId, args);
    }

    private String replace(String value, Map<String, ?> replacements) {
        if (value == null) {
            return null;
        }
        if (replacements != null) {
            for (Map.Entry<String, ?> entry : replacements.entrySet()) {
                value = value.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        for (Map.Entry<String, Function0<String>> entry : placeholders.entrySet()) {
            if (value.contains(entry.getKey())) {
                value = value.replace(entry.getKey(), String.valueOf(entry.getValue().invoke()));
            }
        }
        return value;
    }

    private static Map<String, String> toMap(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return map;
    }

    private static File cacheFile(Context context, String resource) {
        return new File(context.getFilesDir(), resource);
    }
}
