/*
 * Keeps the LocalNow and WeatherScan session data parsed from client config JSON, loading it once
 * on construction and again on each value the config subject emits. Callers read the parsed
 * objects by key through getData; isExternal is a separate check on a channel item's media class.
 */
package app.content;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.clientconfig.ClientConfigManager;
import d.a.a.a.b.epg.ChannelItem;
import app.localnow.session.SessionData;
import app.util.TextBuilders;

import rx.functions.Action1;

/**
 * Parses and caches the LocalNow and WeatherScan data from the client config,
 * reloading it whenever the config changes.
 */
public final class WidgetDataCache {

    public static WidgetDataCache instance;
    public SessionData localNowData = null;
    public SessionData weatherScanData = null;

    public WidgetDataCache() {
        // Loaded directly first, so the data is present whether or not the subject emits on
        // subscribe.
        load();
        ((ClientConfigManager) AppServices.getClientConfig()).getConfigSubject()
                .subscribe((Action1<ClientConfig>) config -> load());
    }

    public static WidgetDataCache getInstance() {
        if (instance == null) {
            instance = new WidgetDataCache();
        }
        return instance;
    }

    public final void load() {
        Gson gson = new GsonBuilder().create();
        // Each key is parsed in its own try, so bad LocalNow JSON leaves WeatherScan parsing
        // unaffected. A parse failure is logged and sets only that entry to null.
        try {
            localNowData = gson.fromJson(AppServices.getClientConfig().getString(WidgetDataCacheKeys.KEY_LOCALNOW), SessionData.class);
        } catch (JsonSyntaxException jse) {
            RemoteLogHub.getInstance().logMessage("k0", TextBuilders.newBuilderOf("Exception while parsing LocalNow data: ").append(jse.getMessage()).toString());
            localNowData = null;
        }
        try {
            weatherScanData = gson.fromJson(AppServices.getClientConfig().getString(WidgetDataCacheKeys.KEY_WEATHERSCAN), SessionData.class);
        } catch (JsonSyntaxException jse) {
            RemoteLogHub.getInstance().logMessage("k0", TextBuilders.newBuilderOf("Exception while parsing WeatherScan data: ").append(jse.getMessage()).toString());
            weatherScanData = null;
        }
    }

    public SessionData getData(String key) {
        // Keys match case-insensitively, so LocalNow and localnow both work, and any other key
        // returns null. Values are read from the singleton, not from this object.
        if (WidgetDataCacheKeys.KEY_LOCALNOW.equalsIgnoreCase(key)) {
            return getInstance().localNowData;
        } else if (WidgetDataCacheKeys.KEY_WEATHERSCAN.equalsIgnoreCase(key)) {
            return getInstance().weatherScanData;
        }
        return null;
    }

    public static boolean isExternal(ChannelItem item) {
        // Null items return false; otherwise the media class must equal external, ignoring case.
        return item != null && WidgetDataCacheKeys.EXTERNAL.equalsIgnoreCase(item.mediaClass);
    }

    static abstract class WidgetDataCacheKeys {
        private static final String KEY_LOCALNOW = "localnow";
        private static final String KEY_WEATHERSCAN = "weatherscan";
        private static final String EXTERNAL = "external";
    }
}
