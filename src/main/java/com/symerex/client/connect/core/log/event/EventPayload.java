package com.symerex.client.connect.core.log.event;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;

import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the {@link Map} that represents the payload object of logged events. It comes with a
 * {@link Builder} that uses a fluent interface to put info objects into the payload object as part
 * of a logging event.
 *
 * @see Builder
 */
public class EventPayload
{
    /**
     * Shared by all builders and set on first use from the application context.
     */
    public static AssetManager sAssetManager;
    /**
     * One adapter reads every JSON object as a flat string-to-string map, both for asset files and
     * for info objects.
     */
    public static final TypeAdapter<Map<String, String>> sTypeAdapter = new Gson().getAdapter(new TypeToken<Map<String, String>>(){});

    /**
     * Filled only through Builder.put; a key put twice keeps the value from the later put.
     */
    public final Map<String, String> mPayloadContainer = new HashMap<>();

    private EventPayload() {
        // no-op ctor
    }

    @Override
    public String toString()
    {
        return mPayloadContainer.toString();
    }

    /**
     * Builds the payload object of an event. The key-value map read from the asset file of the event
     * acts as the "master list": of the key-value pairs passed into the builder, only those whose keys
     * exist in both are copied over.
     */
    public static class Builder
    {
        public EventPayload payload = new EventPayload();
        public Map<String, String> eventMap;

        /**
         * @param eventName name of the event to match against a corresponding asset file that lists
         *                  the keys to be added to the payload object.
         */
        public Builder(String eventName)
        {
            // Only spaces are replaced, so "Signed In" reads logging3.0/Signed_In.json.
            String file = "logging3.0/" + eventName.replace(" ", "_") + ".json";
            // With no asset manager, eventMap stays null, so every later put adds nothing and the
            // payload stays empty.
            if (sAssetManager == null) {
                if ((sAssetManager = AppManager.getAppContext().getAssets()) == null) {
                    return;
                }
            }
            // The stream is closed either way; a missing or unreadable file is logged and also
            // leaves eventMap null.
            try (InputStream is = sAssetManager.open(file)) {
                eventMap = sTypeAdapter.fromJson(new BufferedReader(new InputStreamReader(is)));
            } catch (IOException ioe) {
                RemoteLogHub.getInstance().log("EventPayload", EventConstants.LogLevel.ERROR,
                        "Can't read file: {}, error: {}", file, ioe);
                return;
            }
            // Screen view, app and device info go into every payload whose asset file was read.
            put(RemoteLogHub.getInstance().screenViewInfo)
                .put(RemoteLogHub.getInstance().eventContext.appInfo)
                .put(RemoteLogHub.getInstance().eventContext.deviceInfo);
        }

        /**
         * Puts the current content info into the payload object.
         *
         * @return this builder.
         */
        public Builder contentInfo() {
            return put(RemoteLogHub.getInstance().contentInfo);
        }

        /**
         * Puts the current media info into the payload object.
         *
         * @return this builder.
         */
        public Builder mediaInfo() {
            return put(RemoteLogHub.getInstance().mediaInfo);
        }

        /**
         * Puts the current media stats into the payload object.
         *
         * @return this builder.
         */
        public Builder mediaStats() {
            return put(RemoteLogHub.getInstance().mediaStats);
        }

        /**
         * Converts the JSON form of the given object to a map and copies only the entries whose keys
         * are listed for the event and whose values pass the string check.
         */
        public final Builder put(Object obj)
        {
            Map<String, String> eventItems, matchingKeys = new HashMap<>();
            try {
                // obj must be non-null and its toString() must give a JSON object; a null parse
                // result or a missing key list adds nothing.
                if ( (eventItems = sTypeAdapter.fromJson(obj.toString())) == null || eventMap == null) {
                    return this;
                }
                for (Map.Entry<String, String> entry : eventItems.entrySet()) {
                    // A key counts only when the asset file maps it to a non-null value; entries
                    // with empty values are dropped.
                    if (eventMap.get(entry.getKey()) != null &&
                            StringUtils.isNotEmpty(entry.getValue().toString()))
                    {
                        matchingKeys.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (IOException e) {
                RemoteLogHub.getInstance().log("EventPayload",
                        EventConstants.LogLevel.ERROR,"Got IOException in EventPayload", e);
            }
            // Matches are merged only after parsing succeeds, so a parse error adds no entries.
            payload.mPayloadContainer.putAll(matchingKeys);
            return this;
        }

        /**
         * Puts the current user info into the payload object.
         *
         * @return this builder.
         */
        public Builder userInfo() {
            return put(RemoteLogHub.getInstance().eventContext.userInfo);
        }
    }
}
