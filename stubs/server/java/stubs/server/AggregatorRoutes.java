// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Aggregator routes (AggregatorAPI): tile lists of the home screens and single tiles, built from
 * the catalogue. A screen's tiles are rows of its items: what is on now on the channels of the
 * asked regions, the channels, the series and the movies; the movies and series screens have one
 * row per genre. Items are limited to the regions asked (channels and programs) and, when
 * offer_ids is given, to the skus of those offers. Rows without items are left out. Tile lists
 * are paged by length and next_tile_id (the id of the first tile of the next page).
 */
final class AggregatorRoutes {

    private final BackendState state;
    private final Catalog catalog;

    AggregatorRoutes(BackendState state, Catalog catalog) {
        this.state = state;
        this.catalog = catalog;
    }

    void register(LocalBackend backend) {
        backend.route("GET", "/aggregator/v5/managedlist/{cpv}/tile-list-v2/{list_file}", this::tileList);
        backend.route("GET", "/aggregator/v5/managedlist/{cpv}/tile/{tile_file}", this::tile);
    }

    /** The rows of one screen ("featured-screen.json", "outofhome-…", "…-v2"), one page of them. */
    private void tileList(Call call) {
        String listId = stripJson(call.var("list_file"));
        List<JsonObject> tiles = listId == null ? null : screen(call, listId);
        if (tiles == null) {
            call.error(404, "AGG-404", "no tile list " + call.var("list_file"));
            return;
        }
        int first = 0;
        String next = call.query("next_tile_id");
        if (next != null && !next.isEmpty()) {
            while (first < tiles.size() && !next.equals(BackendState.string(tiles.get(first), "id"))) {
                first++;
            }
        }
        int length = (int) GuideRoutes.longQuery(call, "length", tiles.size());
        JsonArray page = new JsonArray();
        GuideRoutes.pageOf(tiles, first, length).forEach(page::add);
        JsonObject answer = new JsonObject();
        answer.add("tiles", page);
        answer.addProperty("next_tile_id", first + length < tiles.size() ? BackendState.string(tiles.get(first + length), "id") : "");
        call.json(200, answer);
    }

    /**
     * One tile: a row of the home screen by its id, "shop-offers" (the offers) or
     * "promoted-items-{offer_id}" (the items of that offer's skus).
     */
    private void tile(Call call) {
        String tileId = stripJson(call.var("tile_file"));
        JsonObject tile = null;
        if ("shop-offers".equals(tileId)) {
            tile = offersTile();
        } else if (tileId != null && tileId.startsWith("promoted-items-")) {
            JsonObject offer = offer(tileId.substring("promoted-items-".length()));
            if (offer != null) {
                Set<String> skus = new LinkedHashSet<>();
                offer.getAsJsonArray("sku").forEach(s -> skus.add(s.getAsString()));
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject row : screen(call, "featured-screen")) {
                    for (JsonElement item : row.getAsJsonArray("tile_items")) {
                        if (anySku(item.getAsJsonObject(), skus) && !items.contains(item.getAsJsonObject())) {
                            items.add(item.getAsJsonObject());
                        }
                    }
                }
                tile = row(tileId, BackendState.string(offer, "name"), "poster_horizontal", items);
            }
        } else if (tileId != null) {
            for (JsonObject row : screen(call, "featured-screen")) {
                if (tileId.equals(BackendState.string(row, "id"))) {
                    tile = row;
                }
            }
        }
        if (tile == null) {
            call.error(404, "AGG-404", "no tile " + call.var("tile_file"));
            return;
        }
        call.json(200, tile);
    }

    /** The rows of a screen, or null for a screen this backend does not make. */
    private List<JsonObject> screen(Call call, String listId) {
        String kind = listId.replaceFirst("^outofhome-", "").replaceFirst("-v2$", "");
        List<String> regions = GuideRoutes.ids(call.query("regions"));
        Set<String> skus = offerSkus(GuideRoutes.ids(call.query("offer_ids")));
        List<JsonObject> movies = new ArrayList<>();
        List<JsonObject> shows = new ArrayList<>();
        for (JsonObject held : catalog.vods.values()) {
            if (BackendState.string(held, "series_id") == null && offered(held, skus)) {
                movies.add(tileItem("vod", catalog.vod(held)));
            }
        }
        for (JsonObject held : catalog.series.values()) {
            if (offered(held, skus)) {
                shows.add(tileItem("series", catalog.series(held)));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        switch (kind) {
            case "featured-screen":
            case "home-screen":
                List<JsonObject> onNow = new ArrayList<>();
                List<JsonObject> channels = new ArrayList<>();
                long now = System.currentTimeMillis() / 1000;
                for (JsonObject held : catalog.channels.values()) {
                    if (inRegions(held, regions) && offered(held, skus)) {
                        String channelId = BackendState.string(held, "id");
                        for (JsonObject program : catalog.programs(channelId, now, now + 1)) {
                            JsonObject item = tileItem("program", program);
                            item.add("channel_number", held.get("channel_number"));
                            onNow.add(item);
                        }
                        channels.add(tileItem("channel", catalog.channel(held)));
                    }
                }
                rows.add(row("on-now", "On Now", "landscape_horizontal", onNow));
                rows.add(row("channels", "Channels", "landscape_horizontal", channels));
                rows.add(row("series", "Series", "poster_horizontal", shows));
                rows.add(row("movies", "Movies", "poster_horizontal", movies));
                break;
            case "featured-movies-screen":
                rows.addAll(genreRows("movies", movies));
                break;
            case "featured-series-screen":
                rows.addAll(genreRows("series", shows));
                break;
            default:
                return null;
        }
        rows.removeIf(row -> row.getAsJsonArray("tile_items").isEmpty());
        return rows;
    }

    /** One row per genre of the items, in the order the genres first appear. */
    private static List<JsonObject> genreRows(String prefix, List<JsonObject> items) {
        Set<String> genres = new LinkedHashSet<>();
        for (JsonObject item : items) {
            item.getAsJsonArray("genre_list").forEach(g -> genres.add(g.getAsString()));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String genre : genres) {
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject item : items) {
                if (item.getAsJsonArray("genre_list").contains(new JsonPrimitive(genre))) {
                    members.add(item);
                }
            }
            rows.add(row(prefix + "-" + genre.toLowerCase().replace(' ', '-'), genre, "poster_horizontal", members));
        }
        return rows;
    }

    /** A tile: id, tile_name, an empty tile_query, its items and template metadata. */
    private static JsonObject row(String id, String name, String template, List<JsonObject> items) {
        JsonObject tile = new JsonObject();
        tile.addProperty("id", id);
        tile.addProperty("tile_name", name);
        tile.addProperty("tile_query", "");
        JsonArray tileItems = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).deepCopy();
            item.addProperty("display_position", i + 1);
            tileItems.add(item);
        }
        tile.add("tile_items", tileItems);
        JsonArray metadata = new JsonArray();
        metadata.add(attribute("tile_id", id));
        metadata.add(attribute("template", template));
        metadata.add(attribute("template_elements", "title"));
        tile.add("extended_metadata_attributes", metadata);
        return tile;
    }

    private static JsonObject attribute(String name, String value) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("field_name", name);
        attribute.addProperty("field_value", value);
        return attribute;
    }

    /** A catalogue item (channel, program, series or vod view) in the shape of a tile item. */
    private static JsonObject tileItem(String type, JsonObject item) {
        JsonObject tile = new JsonObject();
        tile.add("ref_id", item.get("id"));
        tile.addProperty("ref_type", type);
        for (String name : new String[] {"name", "description", "thumbnail_id", "images", "genre_list", "sku_ids", "network",
                "provider_networks", "series_id", "series_name", "start_time", "end_time", "year", "season_number",
                "episode_number", "media_class", "media_id", "channel_number", "channel_id", "actors_list",
                "shared_ref_id", "metadata_root_id", "is_catchup_enabled", "is_startover_enabled",
                "start_of_availability", "expires"}) {
            JsonElement value = item.get(name);
            if (value != null && !value.isJsonNull()) {
                tile.add(name, value);
            }
        }
        tile.add("thumbnail_format_list", item.get("thumbnail_formats"));
        if (item.has("runtime")) {
            tile.add("duration", item.get("runtime"));
        }
        return tile;
    }

    /** The offers as offer items. */
    private JsonObject offersTile() {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : state.offers) {
            JsonObject offer = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("ref_id", offer.get("offer_id"));
            item.addProperty("ref_type", "offer");
            item.add("name", offer.get("name"));
            item.add("description", offer.get("description"));
            item.add("offer_type", offer.get("offer_type"));
            item.add("sku_ids", offer.get("sku"));
            items.add(item);
        }
        return row("shop-offers", "Shop", "poster_horizontal", items);
    }

    private JsonObject offer(String offerId) {
        for (JsonElement offer : state.offers) {
            if (offerId.equals(BackendState.string(offer.getAsJsonObject(), "offer_id"))) {
                return offer.getAsJsonObject();
            }
        }
        return null;
    }

    /** The skus of the offers named, or null (no limit) when none are named. */
    private Set<String> offerSkus(List<String> offerIds) {
        if (offerIds.isEmpty()) {
            return null;
        }
        Set<String> skus = new LinkedHashSet<>();
        for (String offerId : offerIds) {
            JsonObject offer = offer(offerId);
            if (offer != null) {
                offer.getAsJsonArray("sku").forEach(s -> skus.add(s.getAsString()));
            }
        }
        return skus;
    }

    /** True when no skus limit the items or the held item has one of them. */
    private static boolean offered(JsonObject held, Set<String> skus) {
        return skus == null || anySku(held, skus);
    }

    private static boolean anySku(JsonObject item, Set<String> skus) {
        JsonElement itemSkus = item.get("sku_ids");
        if (itemSkus != null && itemSkus.isJsonArray()) {
            for (JsonElement sku : itemSkus.getAsJsonArray()) {
                if (skus.contains(sku.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inRegions(JsonObject channel, List<String> regions) {
        if (regions.isEmpty()) {
            return true;
        }
        for (JsonElement region : channel.getAsJsonArray("regions")) {
            if (regions.contains(region.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String stripJson(String file) {
        return file.endsWith(".json") ? file.substring(0, file.length() - ".json".length()) : null;
    }
}
