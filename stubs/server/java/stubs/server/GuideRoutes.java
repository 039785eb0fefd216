// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Guide routes (GuideAPI): programs of channels over a time window, program details, search
 * (ids, details, shared grouping) by query, ref_types, regions and filters with offset/length
 * paging, suggestions, on-demand and series details, shared refs, networks, and the thumbnail
 * pictures (a small PNG coloured after the image id).
 */
final class GuideRoutes {

    private final Catalog catalog;

    GuideRoutes(Catalog catalog) {
        this.catalog = catalog;
    }

    void register(LocalBackend backend) {
        backend.route("GET", "/guide/v5/programs/{cpv}/programs.json", this::programs);
        backend.route("GET", "/guide/v5/programs/{cpv}/details.json", this::programDetails);
        backend.route("GET", "/guide/v5/recordings/{cpv}/programs/details.json", this::programDetails);
        for (String version : new String[] {"v5", "v5.2"}) {
            backend.route("GET", "/guide/" + version + "/search/{cpv}/details.json", call -> search(call, false, true));
            backend.route("GET", "/guide/" + version + "/search/{cpv}/shared/details.json", call -> search(call, true, true));
            backend.route("GET", "/guide/" + version + "/ondemand/{cpv}/series/details.json", this::seriesDetails);
        }
        backend.route("GET", "/guide/v5/search/{cpv}/search.json", call -> search(call, false, false));
        backend.route("GET", "/guide/v5/search/{cpv}/shared/search.json", call -> search(call, true, false));
        backend.route("GET", "/guide/v5/search/{cpv}/suggestions.json", this::suggestions);
        backend.route("GET", "/guide/v5/ondemand/series/details.json", this::seriesDetails);
        backend.route("GET", "/guide/v5/ondemand/{cpv}/vod/details.json", this::onDemand);
        backend.route("GET", "/guide/v5/ondemand/{cpv}/shared.json", this::sharedRefs);
        backend.route("GET", "/guide/v5/networks/{cpv}/networks.json", this::networks);
        backend.route("GET", "/guide/v5/thumbnail/{cpv}/default/{image_id}/{file}", this::picture);
        backend.route("GET", "/images/{file}", this::picture);
    }

    /** Programs of channel_ids overlapping [start_time, start_time + duration), paged by offset. */
    private void programs(Call call) {
        long from = longQuery(call, "start_time", System.currentTimeMillis() / 1000);
        long to = from + longQuery(call, "duration", 3600);
        List<JsonObject> programs = new ArrayList<>();
        for (String channelId : ids(call.query("channel_ids"))) {
            programs.addAll(catalog.programs(channelId, from, to));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", programs.size());
        answer.add("programs", page(programs, (int) longQuery(call, "offset", 0), catalog.intSetting("programs_page_length")));
        call.json(200, answer);
    }

    /** The programs named by program_ids; ids of no airing are left out. */
    private void programDetails(Call call) {
        JsonArray programs = new JsonArray();
        for (String id : ids(call.query("program_ids"))) {
            JsonObject program = catalog.program(id);
            if (program != null) {
                programs.add(program);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", programs.size());
        answer.add("programs", programs);
        call.json(200, answer);
    }

    /**
     * Search over channels, programs, vods and series. Filters: q (words of name, description,
     * series name), ref_types, regions (of the channel), channel_id(s), series_id(s), genre_list, category,
     * network; programs overlap [start_time, start_time + timeslice) or [start_time, end_time)
     * (default: the next day from now). Sorted by sort_by/sort_direction, paged by offset/length.
     * shared groups programs and vods of one shared_ref_id into one shared_ref hit; details gives
     * the items, else only ref_id and ref_type.
     */
    private void search(Call call, boolean shared, boolean details) {
        Set<String> types = new HashSet<>(ids(call.query("ref_types")));
        boolean all = types.isEmpty();
        List<JsonObject> hits = new ArrayList<>();
        Set<String> regionChannels = regionChannels(call.query("regions"));
        if (all || types.contains("channel")) {
            for (JsonObject held : catalog.channels.values()) {
                if (regionChannels.contains(BackendState.string(held, "id"))) {
                    hits.add(hit("channel", catalog.channel(held)));
                }
            }
        }
        if (all || types.contains("program")) {
            long from = longQuery(call, "start_time", System.currentTimeMillis() / 1000);
            long to = call.query("end_time") != null ? longQuery(call, "end_time", from)
                    : from + longQuery(call, "timeslice", 86400);
            for (String channelId : regionChannels) {
                catalog.programs(channelId, from, to).forEach(p -> hits.add(hit("program", p)));
            }
        }
        if (all || types.contains("vod")) {
            catalog.vods.values().forEach(v -> hits.add(hit("vod", catalog.vod(v))));
        }
        if (all || types.contains("series")) {
            catalog.series.values().forEach(s -> hits.add(hit("series", catalog.series(s))));
        }
        hits.removeIf(h -> !matches(call, item(h)));
        sort(call, hits);
        List<JsonObject> grouped = shared ? groupShared(hits) : hits;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject hit : grouped) {
            if (details) {
                out.add(hit);
            } else {
                JsonObject idOnly = new JsonObject();
                idOnly.add("ref_id", hit.get("ref_id"));
                idOnly.add("ref_type", hit.get("ref_type"));
                out.add(idOnly);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", out.size());
        answer.add("hits", page(out, (int) longQuery(call, "offset", 0),
                (int) longQuery(call, "length", catalog.intSetting("search_page_length"))));
        call.json(200, answer);
    }

    /** Channel ids in any of the comma separated regions; all channels without regions. */
    private Set<String> regionChannels(String regions) {
        List<String> wanted = ids(regions);
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject held : catalog.channels.values()) {
            for (JsonElement region : held.getAsJsonArray("regions")) {
                if (wanted.isEmpty() || wanted.contains(region.getAsString())) {
                    out.add(BackendState.string(held, "id"));
                }
            }
        }
        return out;
    }

    private static JsonObject hit(String type, JsonObject item) {
        JsonObject result = new JsonObject();
        result.add(type, item);
        JsonObject hit = new JsonObject();
        hit.add("ref_id", item.get("id"));
        hit.addProperty("ref_type", type);
        hit.add("result", result);
        return hit;
    }

    private static JsonObject item(JsonObject hit) {
        JsonObject result = hit.getAsJsonObject("result");
        return result.get(BackendState.string(hit, "ref_type")).getAsJsonObject();
    }

    private static boolean matches(Call call, JsonObject item) {
        String q = call.query("q");
        if (q != null && !q.isEmpty()) {
            String text = (BackendState.string(item, "name") + " " + BackendState.string(item, "description") + " "
                    + BackendState.string(item, "series_name")).toLowerCase(Locale.ROOT);
            for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!word.isEmpty() && !text.contains(word)) {
                    return false;
                }
            }
        }
        String[][] filters = {{"channel_ids", "channel_id"}, {"channel_id", "channel_id"}, {"series_ids", "series_id"},
                {"series_id", "series_id"}, {"genre_list", "genre_list"}, {"network", "network"}, {"category", "category"}};
        for (String[] filter : filters) {
            List<String> wanted = ids(call.query(filter[0]));
            if (!wanted.isEmpty() && !anyOf(item.get(filter[1]), wanted)) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyOf(JsonElement value, List<String> wanted) {
        if (value == null || value.isJsonNull()) {
            return false;
        }
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (wanted.contains(element.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return wanted.contains(value.getAsString());
    }

    /** sort_by channel_number, start_time or name (others: held order); sort_direction asc/desc. */
    private void sort(Call call, List<JsonObject> hits) {
        String by = call.query("sort_by");
        Comparator<JsonObject> order;
        if ("channel_number".equals(by)) {
            order = Comparator.comparingLong(h -> number(item(h), "channel_number"));
        } else if ("start_time".equals(by)) {
            order = Comparator.comparingLong(h -> number(item(h), "start_time"));
        } else if ("name".equals(by)) {
            order = Comparator.comparing(h -> String.valueOf(BackendState.string(item(h), "name")));
        } else {
            return;
        }
        hits.sort("desc".equals(call.query("sort_direction")) ? order.reversed() : order);
    }

    private long number(JsonObject item, String name) {
        if ("channel_number".equals(name) && !item.has(name)) {
            JsonObject channel = catalog.channels.get(BackendState.string(item, "channel_id"));
            return channel == null ? Long.MAX_VALUE : channel.get(name).getAsLong();
        }
        return item.has(name) ? item.get(name).getAsLong() : Long.MAX_VALUE;
    }

    /** Programs and vods of one shared_ref_id become one shared_ref hit listing them as assets. */
    private static List<JsonObject> groupShared(List<JsonObject> hits) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject hit : hits) {
            String type = BackendState.string(hit, "ref_type");
            JsonObject item = item(hit);
            String sharedId = BackendState.string(item, "shared_ref_id");
            if (!("program".equals(type) || "vod".equals(type)) || sharedId == null) {
                out.add(hit);
                continue;
            }
            JsonObject group = groups.get(sharedId);
            if (group == null) {
                JsonObject sharedRef = new JsonObject();
                for (String name : new String[] {"name", "description", "network", "genre_list", "series_id", "series_name",
                        "season_number", "episode_number", "year", "runtime", "thumbnail_id", "thumbnail_formats", "images",
                        "metadata_root_id"}) {
                    if (item.has(name)) {
                        sharedRef.add(name, item.get(name));
                    }
                }
                sharedRef.addProperty("id", sharedId);
                sharedRef.add("assets", new JsonArray());
                group = hit("shared_ref", sharedRef);
                groups.put(sharedId, group);
                out.add(group);
            }
            JsonObject asset = new JsonObject();
            asset.add("ref_id", item.get("id"));
            asset.addProperty("ref_type", type);
            for (String name : new String[] {"channel_id", "start_time", "end_time", "runtime"}) {
                if (item.has(name)) {
                    asset.add(name, item.get(name));
                }
            }
            item(group).getAsJsonArray("assets").add(asset);
        }
        return out;
    }

    /** Names of channels, series and vods containing q, up to length, of ref_types. */
    private void suggestions(Call call) {
        String q = String.valueOf(call.query("q")).toLowerCase(Locale.ROOT);
        Set<String> types = new HashSet<>(ids(call.query("ref_types")));
        int length = (int) longQuery(call, "length", 10);
        JsonArray out = new JsonArray();
        List<Object[]> named = new ArrayList<>();
        catalog.channels.values().forEach(c -> named.add(new Object[] {"channel", c}));
        catalog.series.values().forEach(s -> named.add(new Object[] {"series", s}));
        catalog.vods.values().forEach(v -> named.add(new Object[] {"vod", v}));
        for (Object[] entry : named) {
            JsonObject held = (JsonObject) entry[1];
            String name = BackendState.string(held, "name");
            if (out.size() < length && (types.isEmpty() || types.contains(entry[0]))
                    && name.toLowerCase(Locale.ROOT).contains(q)) {
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("name", name);
                suggestion.add("ref_id", held.get("id"));
                suggestion.addProperty("ref_type", (String) entry[0]);
                out.add(suggestion);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("search_suggestions", out);
        call.json(200, answer);
    }

    private void seriesDetails(Call call) {
        inventories(call, call.query("series_ids"), catalog.series, catalog::series);
    }

    private void onDemand(Call call) {
        inventories(call, call.query("inventory_ids"), catalog.vods, catalog::vod);
    }

    /** The held items named by the ids (unknown ones left out), each as the catalogue writes it. */
    private void inventories(Call call, String ids, Map<String, JsonObject> held,
                             Function<JsonObject, JsonObject> write) {
        JsonArray inventories = new JsonArray();
        for (String id : ids(ids)) {
            JsonObject item = held.get(id);
            if (item != null) {
                inventories.add(write.apply(item));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("inventories", inventories);
        call.json(200, answer);
    }

    /**
     * Shared refs named by id or ids: a vod or episode id gives itself as the one asset, a
     * program's shared_ref_id of a channel show gives its airings of the coming day.
     */
    private void sharedRefs(Call call) {
        List<String> wanted = new ArrayList<>(ids(call.query("ids")));
        wanted.addAll(ids(call.query("id")));
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> candidates = new ArrayList<>();
        catalog.vods.values().forEach(v -> candidates.add(hit("vod", catalog.vod(v))));
        for (String channelId : catalog.channels.keySet()) {
            catalog.programs(channelId, now, now + 86400).forEach(p -> candidates.add(hit("program", p)));
        }
        candidates.removeIf(h -> !wanted.contains(BackendState.string(item(h), "shared_ref_id")));
        JsonArray refs = new JsonArray();
        for (JsonObject group : groupShared(candidates)) {
            JsonObject ref = item(group);
            for (JsonElement asset : ref.getAsJsonArray("assets")) {
                JsonObject a = asset.getAsJsonObject();
                JsonObject member = new JsonObject();
                for (JsonObject candidate : candidates) {
                    if (candidate.get("ref_id").equals(a.get("ref_id"))) {
                        member.add(BackendState.string(a, "ref_type"), item(candidate));
                    }
                }
                a.add("asset", member);
            }
            refs.add(ref);
        }
        JsonObject answer = new JsonObject();
        answer.add("shared_refs", refs);
        call.json(200, answer);
    }

    private void networks(Call call) {
        List<String> wanted = ids(call.query("network_ids"));
        JsonArray out = new JsonArray();
        for (JsonElement network : catalog.networks) {
            JsonObject n = network.getAsJsonObject().deepCopy();
            if (wanted.isEmpty() || wanted.contains(BackendState.string(n, "network"))) {
                JsonObject image = new JsonObject();
                image.add("id", n.get("network"));
                image.add("formats", Catalog.strings("png"));
                image.addProperty("name", "logo");
                JsonArray images = new JsonArray();
                images.add(image);
                n.add("images", images);
                out.add(n);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("networks", out);
        call.json(200, answer);
    }

    /**
     * A PNG of the size the file name asks ("256x144.dark.png"; /images/name.png is 64x64),
     * filled with a colour taken from the image id, so each picture is told apart.
     */
    private void picture(Call call) {
        String file = call.var("file");
        String id = call.var("image_id") != null ? call.var("image_id") : file;
        int width = 64;
        int height = 64;
        String[] size = file.split("\\.")[0].split("x");
        if (size.length == 2 && size[0].matches("\\d{1,4}") && size[1].matches("\\d{1,4}")) {
            width = Math.max(1, Math.min(1920, Integer.parseInt(size[0])));
            height = Math.max(1, Math.min(1080, Integer.parseInt(size[1])));
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xffff) / 65535f, 0.5f, file.contains(".light.") ? 0.9f : 0.6f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        call.bytes(200, "image/png", out.toByteArray());
    }

    static List<JsonObject> pageOf(List<JsonObject> all, int offset, int length) {
        return all.subList(Math.min(Math.max(offset, 0), all.size()), Math.min(Math.max(offset, 0) + Math.max(length, 0), all.size()));
    }

    private static JsonArray page(List<JsonObject> all, int offset, int length) {
        JsonArray page = new JsonArray();
        pageOf(all, offset, length).forEach(page::add);
        return page;
    }

    static List<String> ids(String commaSeparated) {
        List<String> out = new ArrayList<>();
        if (commaSeparated != null) {
            Arrays.stream(commaSeparated.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(out::add);
        }
        return out;
    }

    static long longQuery(Call call, String name, long fallback) {
        String value = call.query(name);
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
    }
}
