// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The guide and on-demand catalogue of backend.json "catalog": channels with a repeating
 * schedule, series with episodes, movies and networks, shown in the shapes of the app's
 * ChannelData, ProgramData, SeriesData and VideoOnDemandData. Programs are not stored: each
 * channel's schedule runs back to back from the epoch, so the programs of any time window are
 * computed when asked, and a program id "channel_start" names its airing.
 */
final class Catalog {

    final JsonObject data;
    final Map<String, JsonObject> channels = new LinkedHashMap<>();
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    /** Movies and episodes by id; episodes carry series_id. */
    final Map<String, JsonObject> vods = new LinkedHashMap<>();
    final JsonArray networks;

    Catalog(JsonObject data) {
        this.data = data;
        for (JsonElement c : data.getAsJsonArray("channels")) {
            channels.put(BackendState.string(c.getAsJsonObject(), "id"), c.getAsJsonObject());
        }
        for (JsonElement s : data.getAsJsonArray("series")) {
            JsonObject show = s.getAsJsonObject();
            series.put(BackendState.string(show, "id"), show);
            for (JsonElement e : show.getAsJsonArray("episodes")) {
                JsonObject episode = e.getAsJsonObject().deepCopy();
                episode.addProperty("series_id", BackendState.string(show, "id"));
                vods.put(BackendState.string(episode, "id"), episode);
            }
        }
        for (JsonElement m : data.getAsJsonArray("movies")) {
            vods.put(BackendState.string(m.getAsJsonObject(), "id"), m.getAsJsonObject());
        }
        networks = data.getAsJsonArray("networks");
    }

    int intSetting(String name) {
        return data.get(name).getAsInt();
    }

    // ---- programs ----

    /** Programs of the channel overlapping [from, to), in start order. */
    List<JsonObject> programs(String channelId, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject channel = channels.get(channelId);
        if (channel == null) {
            return out;
        }
        JsonArray schedule = channel.getAsJsonArray("schedule");
        long cycle = 0;
        for (JsonElement slot : schedule) {
            cycle += slot.getAsJsonObject().get("minutes").getAsLong() * 60;
        }
        long round = Math.floorDiv(from, cycle);
        for (long start = round * cycle; start < to; round++) {
            for (int i = 0; i < schedule.size() && start < to; i++) {
                JsonObject slot = schedule.get(i).getAsJsonObject();
                long end = start + slot.get("minutes").getAsLong() * 60;
                if (end > from) {
                    out.add(program(channel, slot, round, start, end));
                }
                start = end;
            }
        }
        return out;
    }

    /** The program a "channel_start" id names, or null if no airing starts there. */
    JsonObject program(String programId) {
        int cut = programId.lastIndexOf('_');
        if (cut < 0) {
            return null;
        }
        long start;
        try {
            start = Long.parseLong(programId.substring(cut + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        for (JsonObject program : programs(programId.substring(0, cut), start, start + 1)) {
            if (program.get("start_time").getAsLong() == start) {
                return program;
            }
        }
        return null;
    }

    /** One airing; a series slot shows the series' episodes in turn, one per schedule round. */
    private JsonObject program(JsonObject channel, JsonObject slot, long round, long start, long end) {
        String channelId = BackendState.string(channel, "id");
        long now = System.currentTimeMillis() / 1000;
        JsonObject p = new JsonObject();
        p.addProperty("id", channelId + "_" + start);
        p.addProperty("type", "program");
        p.addProperty("channel_id", channelId);
        p.addProperty("start_time", start);
        p.addProperty("end_time", end);
        p.addProperty("duration", end - start);
        p.addProperty("runtime", end - start);
        p.addProperty("is_live", start <= now && now < end);
        p.addProperty("allow_recording", true);
        p.addProperty("is_recording_enabled", true);
        p.addProperty("is_catchup_enabled", true);
        p.addProperty("is_startover_enabled", true);
        p.addProperty("catchup_duration", 7 * 86400);
        p.add("sku_ids", channel.get("sku_ids"));
        p.add("provider_networks", strings(BackendState.string(channel, "network")));
        String seriesId = BackendState.string(slot, "series_id");
        JsonObject show = seriesId == null ? null : series.get(seriesId);
        if (show != null) {
            JsonArray episodes = show.getAsJsonArray("episodes");
            JsonObject episode = vods.get(BackendState.string(
                    episodes.get((int) Math.floorMod(round, (long) episodes.size())).getAsJsonObject(), "id"));
            p.addProperty("name", BackendState.string(episode, "name"));
            p.addProperty("description", BackendState.string(show, "description"));
            p.addProperty("is_episode", true);
            p.addProperty("series_id", seriesId);
            p.addProperty("series_name", BackendState.string(show, "name"));
            p.addProperty("series_description", BackendState.string(show, "description"));
            p.addProperty("episode_id", BackendState.string(episode, "id"));
            p.addProperty("season_number", BackendState.string(episode, "season_number"));
            p.addProperty("episode_number", BackendState.string(episode, "episode_number"));
            p.add("genre_list", show.get("genre_list"));
            p.addProperty("shared_ref_id", BackendState.string(episode, "id"));
            images(p, seriesId);
        } else {
            String key = channelId + "-" + BackendState.string(slot, "name").toLowerCase().replace(' ', '-');
            p.addProperty("name", BackendState.string(slot, "name"));
            p.addProperty("description", BackendState.string(slot, "description"));
            p.add("genre_list", strings(BackendState.string(slot, "genre")));
            p.add("category", slot.get("category"));
            p.addProperty("shared_ref_id", key);
            images(p, key);
        }
        p.addProperty("metadata_root_id", BackendState.string(p, "shared_ref_id"));
        return p;
    }

    // ---- channels, series, vods ----

    JsonObject channel(JsonObject held) {
        JsonObject c = new JsonObject();
        String id = BackendState.string(held, "id");
        c.addProperty("id", id);
        c.addProperty("type", "channel");
        c.addProperty("name", BackendState.string(held, "name"));
        c.addProperty("channel_number", held.get("channel_number").getAsLong());
        c.addProperty("network", BackendState.string(held, "network"));
        c.addProperty("media_class", "live");
        c.addProperty("media_id", id);
        c.add("sku_ids", held.get("sku_ids"));
        c.add("drm_rights", held.get("drm_rights"));
        c.addProperty("has_program_data", true);
        c.addProperty("is_catchup_enabled", true);
        c.addProperty("catchup_duration", 7 * 86400);
        c.addProperty("is_recording_enabled", true);
        c.addProperty("is_timeshift_enabled", true);
        c.addProperty("timeshift_duration", 4 * 3600);
        images(c, id);
        return c;
    }

    JsonObject series(JsonObject held) {
        JsonObject s = new JsonObject();
        String id = BackendState.string(held, "id");
        for (String name : new String[] {"id", "name", "description", "network", "genre_list", "sku_ids"}) {
            s.add(name, held.get(name));
        }
        s.addProperty("type", "series");
        s.addProperty("metadata_root_id", id);
        JsonArray inventory = new JsonArray();
        held.getAsJsonArray("episodes").forEach(e -> inventory.add(e.getAsJsonObject().get("id")));
        JsonObject children = new JsonObject();
        children.add("inventory_ids_list", inventory);
        s.add("live_children", children);
        images(s, id);
        return s;
    }

    /** A movie or episode as VideoOnDemandData (runtime in seconds). */
    JsonObject vod(JsonObject held) {
        JsonObject v = new JsonObject();
        String id = BackendState.string(held, "id");
        String seriesId = BackendState.string(held, "series_id");
        JsonObject show = seriesId == null ? null : series.get(seriesId);
        JsonObject source = show != null ? show : held;
        v.addProperty("id", id);
        v.addProperty("type", "vod");
        v.addProperty("name", BackendState.string(held, "name"));
        v.addProperty("description", BackendState.string(held.has("description") ? held : source, "description"));
        v.addProperty("network", BackendState.string(source, "network"));
        v.add("genre_list", source.get("genre_list"));
        v.add("sku_ids", source.get("sku_ids"));
        v.add("actors_list", held.get("actors_list"));
        v.addProperty("year", BackendState.string(held, "year"));
        long runtime = held.get("minutes").getAsLong() * 60;
        v.addProperty("runtime", runtime);
        v.addProperty("duration", runtime);
        v.addProperty("media_id", id);
        v.addProperty("media_class", "vod");
        v.addProperty("shared_ref_id", id);
        v.addProperty("metadata_root_id", id);
        v.addProperty("start_of_availability", 1700000000L);
        v.addProperty("expires", 4102444800L);
        if (show != null) {
            v.addProperty("series_id", seriesId);
            v.addProperty("series_name", BackendState.string(show, "name"));
            v.add("season_number", held.get("season_number"));
            v.add("episode_number", held.get("episode_number"));
        } else {
            v.add("category", strings("movies"));
        }
        images(v, id);
        return v;
    }

    /** thumbnail_id, thumbnail_formats and images; the picture is served by GuideRoutes. */
    private static void images(JsonObject item, String imageId) {
        item.addProperty("thumbnail_id", imageId);
        item.add("thumbnail_formats", strings("png"));
        JsonObject image = new JsonObject();
        image.addProperty("id", imageId);
        image.add("formats", strings("png"));
        image.addProperty("name", "thumbnail");
        JsonArray images = new JsonArray();
        images.add(image);
        item.add("images", images);
    }

    static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            if (value != null) {
                array.add(value);
            }
        }
        return array;
    }
}
