// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Grant;

/**
 * Recording routes (GuideAPI): list a profile's recordings and series rules, record / update /
 * stop / delete one program, create / update / delete a series rule (which schedules the series'
 * airings of the coming day), and the quota summary. A recording's status follows the clock:
 * scheduled before its program starts, ongoing until its end plus post roll, then completed.
 */
final class RecordingRoutes {

    private final BackendState state;
    private final Catalog catalog;
    private final AuthRoutes auth;
    /** profile_id to recording id to recording. */
    private final Map<String, Map<String, JsonObject>> recordings = new HashMap<>();
    /** profile_id to rule id to series rule. */
    private final Map<String, Map<String, JsonObject>> seriesRules = new HashMap<>();
    private int nextId = 1;

    RecordingRoutes(BackendState state, Catalog catalog, AuthRoutes auth) {
        this.state = state;
        this.catalog = catalog;
        this.auth = auth;
    }

    void register(LocalBackend backend) {
        backend.route("GET", "/guide/v5/recordings/{cpv}/{tenant}/{profile_id}/recordings.json", call -> list(call, true));
        backend.route("GET", "/guide/v5/recordings/{cpv}/{tenant}/{profile_id}/recording.json", call -> list(call, false));
        backend.route("GET", "/guide/v5/recordings/{cpv}/{tenant}/{profile_id}/usage_summary.json", this::usageSummary);
        backend.route("POST", "/guide/v5/recordings/{cpv}/{profile_id}/series/{action_file}", this::manageSeries);
        backend.route("POST", "/guide/v5/recordings/{cpv}/{profile_id}/{action_file}", this::manageSingle);
    }

    /**
     * Recordings filtered by filter (all, scheduled, ongoing, completed), program_ids, channel_ids,
     * series_ids, recording_ids and include_deleted, paged by offset/length. The full list also
     * carries the series rules.
     */
    private void list(Call call, boolean withRules) {
        String profileId = call.var("profile_id");
        if (!knownProfile(call, call.var("tenant"), profileId)) {
            return;
        }
        String filter = call.query("filter");
        boolean includeDeleted = "true".equals(call.query("include_deleted"));
        String[][] idFilters = {{"program_ids", "program_id"}, {"channel_ids", "channel_id"},
                {"series_ids", "series_id"}, {"recording_ids", "id"}};
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject stored : recordings(profileId).values()) {
            JsonObject recording = view(stored);
            String status = BackendState.string(recording, "recording_status");
            boolean keep = "deleted".equals(status) ? includeDeleted
                    : filter == null || "all".equals(filter) || filter.equals(status);
            for (String[] idFilter : idFilters) {
                List<String> wanted = GuideRoutes.ids(call.query(idFilter[0]));
                keep &= wanted.isEmpty() || wanted.contains(BackendState.string(recording, idFilter[1]));
            }
            if (keep) {
                out.add(recording);
            }
        }
        JsonArray page = new JsonArray();
        GuideRoutes.pageOf(out, (int) GuideRoutes.longQuery(call, "offset", 0),
                (int) GuideRoutes.longQuery(call, "length", out.size())).forEach(page::add);
        JsonObject list = new JsonObject();
        list.add("recording", page);
        if (!withRules) {
            call.json(200, list);
            return;
        }
        JsonArray rules = new JsonArray();
        rules(profileId).values().forEach(rules::add);
        JsonObject seriesList = new JsonObject();
        seriesList.add("series_recording", rules);
        JsonObject answer = new JsonObject();
        answer.add("recordings", list);
        answer.add("series_recordings", seriesList);
        call.json(200, answer);
    }

    /** Seconds allotted (catalog recording_seconds_alloted), recorded so far, and left. */
    private void usageSummary(Call call) {
        Grant grant = auth.bearer(call);
        if (grant == null || !knownProfile(call, call.var("tenant"), call.var("profile_id"))) {
            return;
        }
        long alloted = catalog.intSetting("recording_seconds_alloted");
        long used = usedSeconds(call.var("profile_id"));
        JsonObject summary = new JsonObject();
        summary.addProperty("time_alloted", alloted);
        summary.addProperty("time_used", used);
        summary.addProperty("time_available", Math.max(0, alloted - used));
        call.json(200, summary);
    }

    /**
     * record: schedules the body's program_id (its own recording again if already there);
     * update: sets post_roll_duration; stop: ends an ongoing recording now, or drops a scheduled
     * one; delete: marks it deleted. Answers the recording.
     */
    private void manageSingle(Call call) {
        String action = actionOf(call);
        Grant grant = auth.bearer(call);
        if (action == null || grant == null || !ownProfile(call, grant)) {
            return;
        }
        Map<String, JsonObject> stored = recordings(call.var("profile_id"));
        String programId = call.field("program_id");
        JsonObject recording = call.field("recording_id") != null ? stored.get(call.field("recording_id")) : null;
        if (recording == null && programId != null) {
            recording = byProgram(stored, programId);
        }
        long postRoll = call.body().has("post_roll_duration") ? call.body().get("post_roll_duration").getAsLong() : 0;
        long now = System.currentTimeMillis() / 1000;
        if ("record".equals(action)) {
            if (recording == null || recording.has("deleted")) {
                JsonObject program = programId == null ? null : catalog.program(programId);
                if (program == null) {
                    call.error(404, "REC-404", "no program " + programId);
                    return;
                }
                if (program.get("end_time").getAsLong() <= now) {
                    call.error(400, "REC-400", "program " + programId + " has ended");
                    return;
                }
                if (usedSeconds(call.var("profile_id")) >= catalog.intSetting("recording_seconds_alloted")) {
                    call.error(403, "REC-403", "recording quota used up");
                    return;
                }
                recording = schedule(call.var("profile_id"), program, postRoll, null);
            }
        } else if (recording == null) {
            call.error(404, "REC-404", "no recording for " + call.body());
            return;
        } else if ("update".equals(action)) {
            recording.addProperty("post_roll_duration", String.valueOf(postRoll));
        } else if ("stop".equals(action)) {
            if (recording.get("start_time").getAsLong() > now) {
                stored.remove(BackendState.string(recording, "id"));
            } else {
                recording.addProperty("stopped_time", Math.min(now, endOf(recording)));
            }
        } else if ("delete".equals(action)) {
            recording.addProperty("deleted", true);
        } else {
            call.error(404, "REC-404", "no recording action " + action);
            return;
        }
        call.json(200, view(recording));
    }

    /**
     * create: stores the rule and schedules the series' airings of the coming day on its channel
     * (all channels with is_series_across_all_channels); update: changes the rule; delete: drops
     * it with its recordings that have not started. Answers the rule.
     */
    private void manageSeries(Call call) {
        String action = actionOf(call);
        Grant grant = auth.bearer(call);
        if (action == null || grant == null || !ownProfile(call, grant)) {
            return;
        }
        String profileId = call.var("profile_id");
        Map<String, JsonObject> rules = rules(profileId);
        JsonObject rule;
        if ("create".equals(action)) {
            String seriesId = call.field("series_id");
            if (seriesId == null || !catalog.series.containsKey(seriesId)) {
                call.error(404, "REC-404", "no series " + seriesId);
                return;
            }
            rule = call.body().deepCopy();
            rule.addProperty("id", "rule-" + nextId++);
            rule.addProperty("profile_id", profileId);
            rule.addProperty("status", "active");
            rule.addProperty("creation_time", System.currentTimeMillis() / 1000);
            rules.put(BackendState.string(rule, "id"), rule);
        } else {
            rule = call.field("id") == null ? null : rules.get(call.field("id"));
            if (rule == null) {
                call.error(404, "REC-404", "no series rule " + call.field("id"));
                return;
            }
            if ("delete".equals(action)) {
                rules.remove(BackendState.string(rule, "id"));
                long now = System.currentTimeMillis() / 1000;
                recordings(profileId).values().removeIf(r -> BackendState.string(rule, "id").equals(
                        BackendState.string(r, "series_recording_id")) && r.get("start_time").getAsLong() > now);
                rule.addProperty("status", "deleted");
                call.json(200, rule);
                return;
            } else if (!"update".equals(action)) {
                call.error(404, "REC-404", "no series action " + action);
                return;
            }
            for (String name : new String[] {"name", "channel_id", "post_roll_duration", "allow_repeat_recording",
                    "is_series_across_all_channels"}) {
                if (call.body().has(name)) {
                    rule.add(name, call.body().get(name));
                }
            }
        }
        scheduleSeries(profileId, rule);
        call.json(200, rule);
    }

    /** Schedules the rule's airings of the coming day that have no recording yet. */
    private void scheduleSeries(String profileId, JsonObject rule) {
        long now = System.currentTimeMillis() / 1000;
        boolean allChannels = rule.has("is_series_across_all_channels") && rule.get("is_series_across_all_channels").getAsBoolean();
        String postRoll = BackendState.string(rule, "post_roll_duration");
        for (String channelId : catalog.channels.keySet()) {
            if (!allChannels && !channelId.equals(BackendState.string(rule, "channel_id"))) {
                continue;
            }
            for (JsonObject program : catalog.programs(channelId, now, now + 86400)) {
                if (BackendState.string(rule, "series_id").equals(BackendState.string(program, "series_id"))
                        && byProgram(recordings(profileId), BackendState.string(program, "id")) == null) {
                    schedule(profileId, program, postRoll == null ? 0 : Long.parseLong(postRoll), BackendState.string(rule, "id"));
                }
            }
        }
    }

    private JsonObject schedule(String profileId, JsonObject program, long postRoll, String ruleId) {
        JsonObject r = new JsonObject();
        String id = "rec-" + nextId++;
        r.addProperty("id", id);
        r.add("name", program.get("name"));
        r.add("program_id", program.get("id"));
        for (String name : new String[] {"channel_id", "series_id", "series_name", "shared_ref_id", "episode_id",
                "episode_number", "season_number", "genre_list", "thumbnail_id", "thumbnail_formats", "start_time",
                "end_time", "duration"}) {
            if (program.has(name)) {
                r.add(name, program.get(name));
            }
        }
        r.addProperty("backend_channel_id", BackendState.string(program, "channel_id"));
        r.add("sku_id", program.get("sku_ids"));
        r.addProperty("media_id", id);
        r.addProperty("media_class", "recording");
        r.addProperty("profile_id", profileId);
        r.addProperty("post_roll_duration", String.valueOf(postRoll));
        r.addProperty("is_series", ruleId != null);
        if (ruleId != null) {
            r.addProperty("series_recording_id", ruleId);
        }
        r.addProperty("creation_time", System.currentTimeMillis() / 1000);
        recordings(profileId).put(id, r);
        return r;
    }

    /** The stored recording with its times and status as of now. */
    private JsonObject view(JsonObject stored) {
        JsonObject r = stored.deepCopy();
        long now = System.currentTimeMillis() / 1000;
        long start = stored.get("start_time").getAsLong();
        long end = endOf(stored);
        String status = stored.has("deleted") ? "deleted" : now < start ? "scheduled" : now < end ? "ongoing" : "completed";
        r.remove("deleted");
        r.remove("stopped_time");
        r.addProperty("recording_status", status);
        r.addProperty("recording_start_time", start);
        r.addProperty("recording_end_time", end);
        r.addProperty("expiry_time", end + 30L * 86400);
        return r;
    }

    private static long endOf(JsonObject recording) {
        if (recording.has("stopped_time")) {
            return recording.get("stopped_time").getAsLong();
        }
        return recording.get("end_time").getAsLong() + Long.parseLong(BackendState.string(recording, "post_roll_duration"));
    }

    /** Seconds recorded so far by the profile's recordings that are not deleted. */
    private long usedSeconds(String profileId) {
        long now = System.currentTimeMillis() / 1000;
        long used = 0;
        for (JsonObject r : recordings(profileId).values()) {
            if (!r.has("deleted")) {
                used += Math.max(0, Math.min(now, endOf(r)) - r.get("start_time").getAsLong());
            }
        }
        return used;
    }

    private static JsonObject byProgram(Map<String, JsonObject> stored, String programId) {
        for (Iterator<JsonObject> it = stored.values().iterator(); it.hasNext(); ) {
            JsonObject r = it.next();
            if (programId.equals(BackendState.string(r, "program_id"))) {
                return r;
            }
        }
        return null;
    }

    private Map<String, JsonObject> recordings(String profileId) {
        return recordings.computeIfAbsent(profileId, id -> new LinkedHashMap<>());
    }

    private Map<String, JsonObject> rules(String profileId) {
        return seriesRules.computeIfAbsent(profileId, id -> new LinkedHashMap<>());
    }

    /** "record.json" gives "record"; else 404 and null. */
    private static String actionOf(Call call) {
        String file = call.var("action_file");
        if (!file.endsWith(".json")) {
            call.error(404, "REC-404", "no recording action " + file);
            return null;
        }
        return file.substring(0, file.length() - ".json".length());
    }

    /** tenant is the carrier and profile_id a held profile; else 404. */
    private boolean knownProfile(Call call, String tenant, String profileId) {
        if (state.carrierProductVersion.split("/")[0].equals(tenant)) {
            for (Account account : state.accounts.values()) {
                if (account.profiles.containsKey(profileId)) {
                    return true;
                }
            }
        }
        call.error(404, "REC-404", "no profile " + profileId + " for tenant " + tenant);
        return false;
    }

    private static boolean ownProfile(Call call, Grant grant) {
        if (grant.account().profiles.containsKey(call.var("profile_id"))) {
            return true;
        }
        call.error(403, "AM-102", call.var("profile_id") + " is not a profile of the logged-in account");
        return false;
    }
}
