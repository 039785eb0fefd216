// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.BackendState.Account;

/**
 * Preference routes (PrefsAPI): the recently watched items of a profile. What the app posts is
 * kept per profile (one entry per ref_id, the newest post wins) and listed back newest first.
 */
final class PrefsRoutes {

    private final BackendState state;
    /** profile_id to ref_id to the stored RecentsListItem. */
    private final Map<String, Map<String, JsonObject>> recents = new HashMap<>();

    PrefsRoutes(BackendState state) {
        this.state = state;
    }

    void register(LocalBackend backend) {
        backend.route("GET", "/prefs/v5/recents/{cpv}/{profile_id}/recents.json", this::listRecents);
        backend.route("POST", "/prefs/v5/recents/{cpv}/{profile_id}/recents.json", this::addRecents);
    }

    /** Filters: ref_type and ref_id (comma separated), completed (true/false), limit. */
    private void listRecents(Call call) {
        Map<String, JsonObject> stored = profileRecents(call);
        if (stored == null) {
            return;
        }
        List<String> refTypes = GuideRoutes.ids(call.query("ref_type"));
        List<String> refIds = GuideRoutes.ids(call.query("ref_id"));
        String completed = call.query("completed");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : stored.values()) {
            if ((refTypes.isEmpty() || refTypes.contains(BackendState.string(item, "ref_type")))
                    && (refIds.isEmpty() || refIds.contains(BackendState.string(item, "ref_id")))
                    && (completed == null || completed.equals(String.valueOf(item.has("completed")
                            && item.get("completed").getAsBoolean())))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("creation_time").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        GuideRoutes.pageOf(items, 0, (int) GuideRoutes.longQuery(call, "limit", items.size())).forEach(out::add);
        JsonObject answer = new JsonObject();
        answer.add("recentlist_items", out);
        call.json(200, answer);
    }

    /** Stores each of recentlist_items by ref_id; creation_time defaults to now (seconds). */
    private void addRecents(Call call) {
        Map<String, JsonObject> stored = profileRecents(call);
        if (stored == null) {
            return;
        }
        JsonElement items = call.body().get("recentlist_items");
        if (items == null || !items.isJsonArray()) {
            call.error(400, "PRF-400", "recentlist_items is required");
            return;
        }
        for (JsonElement element : items.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            String refId = BackendState.string(item, "ref_id");
            if (refId == null || refId.isEmpty()) {
                call.error(400, "PRF-400", "ref_id is required");
                return;
            }
            if (!item.has("creation_time") || item.get("creation_time").isJsonNull()) {
                item.addProperty("creation_time", System.currentTimeMillis() / 1000);
            }
            stored.remove(refId);
            stored.put(refId, item);
        }
        call.json(200, new JsonObject());
    }

    /**
     * The recents of the path's profile, which must belong to the account of the request's
     * "Authorization: Bearer ..." token: 401 without a live token, 403 for another account's profile.
     */
    private Map<String, JsonObject> profileRecents(Call call) {
        String header = call.authorization;
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        BackendState.Grant grant = token == null ? null : state.byAccessToken.get(token);
        if (grant == null || grant.expired()) {
            call.error(401, "IDM4001", "missing or unknown access token");
            return null;
        }
        String profileId = call.var("profile_id");
        if (!grant.account().profiles.containsKey(profileId)) {
            call.error(403, "AM-102", "profile " + profileId + " is not in the token's account");
            return null;
        }
        return recents.computeIfAbsent(profileId, id -> new LinkedHashMap<>());
    }
}
