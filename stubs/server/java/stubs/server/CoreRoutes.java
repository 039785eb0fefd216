// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Grant;

/**
 * Core routes of the start-up sequence and the login sequence: app check, client config,
 * dictionary, remote logging config, URL templates, zone id, offers, purchases, device
 * registration and profiles.
 */
final class CoreRoutes {

    private final BackendState state;
    private final AuthRoutes auth;

    CoreRoutes(BackendState state, AuthRoutes auth) {
        this.state = state;
        this.auth = auth;
    }

    void register(LocalBackend backend) {
        backend.route("GET", "/core/v5/config/{cpv}/app_check.json", this::appCheck);
        backend.route("GET", "/core/v5/apps/" + state.productGroup + "/version_check.json", this::appCheck);
        backend.route("GET", "/core/v5/config/{cpv}/client_config.json", this::clientConfig);
        backend.route("GET", "/core/v5/resource/{cpv}/android/{dictionary_name}", this::dictionary);
        backend.route("GET", "/core/v5/config/{cpv}/remote_log_config.json", this::remoteLogConfig);
        backend.route("GET", "/core/v5/config/{cpv}/{media_class}/{transport}/url_template.json", this::urlTemplate);
        backend.route("GET", "/core/v5/config/{cpv}/zoneid.json", this::zoneId);
        backend.route("GET", "/core/v5/offer/{cpv}/offers/{offer_file}", this::offerIds);
        backend.route("GET", "/core/v5/offer/{cpv}/offers.json", this::offerDetails);
        backend.route("GET", "/core/v5/purchase/{cpv}/{account}/purchases.json", this::purchases);
        backend.route("POST", "/core/v5/accounts/{cpv}/{profile_id}/devices.json", this::registerDevice);
        backend.route("GET", "/core/v5/accounts/{cpv}/{profile_id}/devices.json", this::listDevices);
        backend.route("GET", "/core/v5/session/{cpv}/current/profile.json", this::currentProfile);
        backend.route("GET", "/core/v5/accounts/{cpv}/{account}/profiles.json", this::listProfiles);
        backend.route("POST", "/core/v5/accounts/{cpv}/{account}/profiles.json", this::updateProfile);
        backend.route("GET", "/core/v5/location/{cpv}/geofence.json", this::geoFence);
    }

    /** forced_upgrade (with url and message) below the held minimum version, else allow. */
    private void appCheck(Call call) {
        String version = call.query("app_version");
        if (version == null || version.isEmpty()) {
            call.error(400, "CFG-400", "app_version is required");
            return;
        }
        JsonObject answer = new JsonObject();
        if (compareVersions(version, state.minimumVersion) < 0) {
            answer.addProperty("action", "forced_upgrade");
            answer.addProperty("url", state.upgradeUrl);
            answer.addProperty("message", state.upgradeMessage);
        } else {
            answer.addProperty("action", "allow");
        }
        call.json(200, answer);
    }

    private void clientConfig(Call call) {
        call.json(200, state.clientConfig);
    }

    private void dictionary(Call call) {
        JsonElement strings = state.dictionaries.get(call.var("dictionary_name"));
        if (strings == null) {
            call.error(404, "RES-404", "no dictionary " + call.var("dictionary_name"));
            return;
        }
        call.json(200, strings);
    }

    private void remoteLogConfig(Call call) {
        JsonObject answer = new JsonObject();
        JsonObject config = state.remoteLogConfig.deepCopy();
        if (call.query("partner_id") != null) {
            config.addProperty("partner_id", call.query("partner_id"));
        }
        answer.add("remote_log_config", config);
        call.json(200, answer);
    }

    /** The held template with media class and transport filled in; the {MID}-style slots stay. */
    private void urlTemplate(Call call) {
        String mediaClass = call.var("media_class");
        if (!contains(state.mediaClasses, mediaClass)) {
            call.error(404, "CFG-404", "no template for media class " + mediaClass);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("template", state.urlTemplate
                .replace("{media_class}", mediaClass)
                .replace("{transport}", call.var("transport")));
        call.json(200, answer);
    }

    private void zoneId(Call call) {
        JsonElement zone = state.zoneIds.get(String.valueOf(call.query("zipcode")));
        JsonObject answer = new JsonObject();
        answer.addProperty("zoneid", zone == null ? "" : zone.getAsString());
        call.json(200, answer);
    }

    /** Offer ids of one offer type ("subscription.json") and purchase_type, paged by offset/length. */
    private void offerIds(Call call) {
        String file = call.var("offer_file");
        if (!file.endsWith(".json")) {
            call.error(404, "OFR-404", "no offer list " + file);
            return;
        }
        String offerType = file.substring(0, file.length() - ".json".length());
        String purchaseType = call.query("purchase_type");
        JsonArray matching = new JsonArray();
        for (JsonElement offer : state.offers) {
            JsonObject o = offer.getAsJsonObject();
            if (offerType.equals(BackendState.string(o, "offer_type"))
                    && (purchaseType == null || purchaseType.equals(BackendState.string(o, "purchase_type")))) {
                matching.add(BackendState.string(o, "offer_id"));
            }
        }
        int offset = intQuery(call, "offset", 0);
        int length = intQuery(call, "length", matching.size());
        JsonArray page = new JsonArray();
        for (int i = offset; i < matching.size() && i < offset + length; i++) {
            page.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("offer_ids", page);
        answer.addProperty("total", matching.size());
        call.json(200, answer);
    }

    /** Details of the offers named in offer_ids (comma separated); unknown ids are left out. */
    private void offerDetails(Call call) {
        Set<String> ids = idSet(call.query("offer_ids"));
        JsonArray offers = new JsonArray();
        for (JsonElement offer : state.offers) {
            if (ids.contains(BackendState.string(offer.getAsJsonObject(), "offer_id"))) {
                offers.add(offer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("offers", offers);
        call.json(200, answer);
    }

    /** The account's purchases of purchase_type, optionally limited to offer_ids. */
    private void purchases(Call call) {
        Grant grant = auth.bearer(call);
        if (grant == null || !ownAccount(call, grant, call.var("account"))) {
            return;
        }
        String type = call.query("purchase_type");
        Set<String> offerIds = idSet(call.query("offer_ids"));
        JsonArray infos = new JsonArray();
        for (JsonElement purchase : grant.account().purchases) {
            JsonObject p = purchase.getAsJsonObject();
            if ((type == null || type.equals(BackendState.string(p, "type")))
                    && (offerIds.isEmpty() || offerIds.contains(BackendState.string(p, "offer_id")))) {
                infos.add(p);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("purchase_infos", infos);
        call.json(200, answer);
    }

    /**
     * Stores the device (native_device_id, device_model, device_type) on the account. A new
     * device beyond the account's max_devices is refused with AM-108.
     */
    private void registerDevice(Call call) {
        Grant grant = auth.bearer(call);
        if (grant == null || !ownAccount(call, grant, call.var("profile_id"))) {
            return;
        }
        String deviceId = call.field("native_device_id");
        if (deviceId == null || deviceId.isEmpty()) {
            call.error(400, "AM-107", "native_device_id is required");
            return;
        }
        Map<String, JsonObject> devices = grant.account().devices;
        if (!devices.containsKey(deviceId) && devices.size() >= grant.account().maxDevices) {
            call.error(409, "AM-108", "device limit of " + grant.account().maxDevices + " reached");
            return;
        }
        JsonObject device = new JsonObject();
        device.addProperty("native_device_id", deviceId);
        device.addProperty("device_model", call.field("device_model"));
        device.addProperty("device_type", call.field("device_type"));
        device.addProperty("profile_id", call.var("profile_id"));
        device.addProperty("registered_time", System.currentTimeMillis() / 1000);
        devices.put(deviceId, device);
        call.json(200, device);
    }

    private void listDevices(Call call) {
        Grant grant = auth.bearer(call);
        if (grant == null || !ownAccount(call, grant, call.var("profile_id"))) {
            return;
        }
        JsonArray devices = new JsonArray();
        grant.account().devices.values().forEach(devices::add);
        JsonObject answer = new JsonObject();
        answer.add("devices", devices);
        call.json(200, answer);
    }

    /** The profile the bearer token was issued for. */
    private void currentProfile(Call call) {
        Grant grant = auth.bearer(call);
        if (grant != null) {
            call.json(200, grant.account().profileView(grant.profileId(), carrier()));
        }
    }

    /**
     * All profiles of the token's account. The path slot may hold the account id or one of its
     * profile ids (the app sends either).
     */
    private void listProfiles(Call call) {
        Grant grant = auth.bearer(call);
        if (grant == null || !ownAccount(call, grant, call.var("account"))) {
            return;
        }
        Account account = grant.account();
        JsonArray profiles = new JsonArray();
        for (String profileId : account.profiles.keySet()) {
            profiles.add(account.profileView(profileId, carrier()));
        }
        JsonObject stat = new JsonObject();
        stat.addProperty("max", account.maxProfiles);
        stat.addProperty("registered", account.profiles.size());
        stat.addProperty("remaining", Math.max(0, account.maxProfiles - account.profiles.size()));
        JsonObject answer = new JsonObject();
        answer.add("profiles", profiles);
        answer.add("profile_stat", stat);
        call.json(200, answer);
    }

    /**
     * Updates the profile named by the profile_id query with the body's fields (the ids and the
     * account part stay the server's) and answers the updated profile.
     */
    private void updateProfile(Call call) {
        Grant grant = auth.bearer(call);
        if (grant == null || !ownAccount(call, grant, call.var("account"))) {
            return;
        }
        String profileId = call.query("profile_id");
        JsonObject stored = profileId == null ? null : grant.account().profiles.get(profileId);
        if (stored == null) {
            call.error(404, "AM-105", "no profile " + profileId + " in this account");
            return;
        }
        for (Map.Entry<String, JsonElement> field : call.body().entrySet()) {
            String name = field.getKey();
            if (!name.equals("profile_id") && !name.equals("account_id") && !name.equals("account")
                    && !name.equals("carrier") && !field.getValue().isJsonNull()) {
                stored.add(name, field.getValue());
            }
        }
        call.json(200, grant.account().profileView(profileId, carrier()));
    }

    /** 200 (inside) when the caller's address starts with one of geofence_networks, else 403. */
    private void geoFence(Call call) {
        for (JsonElement prefix : state.geoFenceNetworks) {
            if (call.remoteAddress.startsWith(prefix.getAsString())) {
                call.json(200, new JsonObject());
                return;
            }
        }
        call.error(403, "GEO-403", call.remoteAddress + " is outside the service area");
    }

    /** True if id is the token's account id or one of its profile ids; else answers 403. */
    private boolean ownAccount(Call call, Grant grant, String id) {
        if (grant.account().id.equals(id) || grant.account().profiles.containsKey(id)) {
            return true;
        }
        call.error(403, "AM-102", id + " is not the logged-in account");
        return false;
    }

    private String carrier() {
        return state.carrierProductVersion.split("/")[0];
    }

    /** Compares dotted versions by their leading numbers: "1.10.0 (55)" is above "1.9". */
    static int compareVersions(String a, String b) {
        long[] x = versionNumbers(a);
        long[] y = versionNumbers(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long left = i < x.length ? x[i] : 0;
            long right = i < y.length ? y[i] : 0;
            if (left != right) {
                return Long.compare(left, right);
            }
        }
        return 0;
    }

    private static long[] versionNumbers(String version) {
        String[] parts = version.trim().split("[^0-9.]", 2)[0].split("\\.");
        return Arrays.stream(parts).filter(p -> !p.isEmpty()).mapToLong(Long::parseLong).toArray();
    }

    private static Set<String> idSet(String commaSeparated) {
        Set<String> ids = new HashSet<>();
        if (commaSeparated != null) {
            for (String id : commaSeparated.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static int intQuery(Call call, String name, int fallback) {
        String value = call.query(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
