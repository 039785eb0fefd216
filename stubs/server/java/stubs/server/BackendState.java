// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the local backend holds: accounts with their profiles, devices and purchases, issued
 * tokens, and the config, dictionaries, offers and templates it serves. Starts from
 * stubs/server/data/backend.json (or the file named by the system property stubs.server.data).
 * Callers synchronize on the owning LocalBackend.
 */
final class BackendState {

    static final String DATA_FILE = "stubs/server/data/backend.json";

    final String carrierProductVersion;
    final String productGroup;
    String minimumVersion;
    final String upgradeUrl;
    final String upgradeMessage;
    long tokenLifetimeSeconds;
    final JsonObject clientConfig;
    final JsonObject dictionaries;
    final JsonArray mediaClasses;
    final String urlTemplate;
    final JsonObject remoteLogConfig;
    final JsonObject zoneIds;
    final JsonArray offers;
    final JsonObject catalog;
    final JsonArray geoFenceNetworks;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Grant> byAccessToken = new HashMap<>();
    final Map<String, Grant> byRefreshToken = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    static final class Account {
        String id, username, email, password, billingId, status;
        int maxDevices, maxProfiles;
        JsonArray purchases;
        /** profile_id to the stored profile, without the server-owned account part. */
        final Map<String, JsonObject> profiles = new LinkedHashMap<>();
        /** native_device_id to the registered device. */
        final Map<String, JsonObject> devices = new LinkedHashMap<>();

        /** The admin profile, else the first one. */
        String defaultProfileId() {
            for (Map.Entry<String, JsonObject> e : profiles.entrySet()) {
                if ("true".equals(string(e.getValue(), "is_admin_profile"))) {
                    return e.getKey();
                }
            }
            return profiles.isEmpty() ? null : profiles.keySet().iterator().next();
        }

        /** A profile as the app reads it: the stored fields plus account_id, carrier and account. */
        JsonObject profileView(String profileId, String carrier) {
            JsonObject view = profiles.get(profileId).deepCopy();
            view.addProperty("account_id", id);
            view.addProperty("carrier", carrier);
            JsonObject account = new JsonObject();
            account.addProperty("account_id", id);
            account.addProperty("status", status);
            account.addProperty("pin_enabled", false);
            account.addProperty("parental_control_enabled", false);
            view.add("account", account);
            return view;
        }
    }

    /** One issued token pair. kind is IDM (first login pass) or SERVICE (used on core calls). */
    record Grant(String kind, Account account, String profileId, String accessToken, String refreshToken,
                 long expiresAtMillis) {
        boolean expired() {
            return System.currentTimeMillis() >= expiresAtMillis;
        }
    }

    BackendState(JsonObject data) {
        carrierProductVersion = string(data, "carrier_product_version");
        productGroup = string(data, "product_group");
        minimumVersion = string(data, "minimum_app_version");
        upgradeUrl = string(data, "upgrade_url");
        upgradeMessage = string(data, "upgrade_message");
        tokenLifetimeSeconds = data.get("token_lifetime_seconds").getAsLong();
        clientConfig = data.getAsJsonObject("client_config");
        dictionaries = data.getAsJsonObject("dictionaries");
        mediaClasses = data.getAsJsonArray("media_classes");
        urlTemplate = string(data, "url_template");
        remoteLogConfig = data.getAsJsonObject("remote_log_config");
        zoneIds = data.getAsJsonObject("zone_ids");
        offers = data.getAsJsonArray("offers");
        catalog = data.getAsJsonObject("catalog");
        geoFenceNetworks = data.getAsJsonArray("geofence_networks");
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject a = element.getAsJsonObject();
            Account account = new Account();
            account.id = string(a, "account_id");
            account.username = string(a, "username");
            account.email = string(a, "email");
            account.password = string(a, "password");
            account.billingId = string(a, "billing_id");
            account.status = string(a, "status");
            account.maxDevices = a.get("max_devices").getAsInt();
            account.maxProfiles = a.get("max_profiles").getAsInt();
            account.purchases = a.getAsJsonArray("purchases");
            for (JsonElement p : a.getAsJsonArray("profiles")) {
                account.profiles.put(string(p.getAsJsonObject(), "profile_id"), p.getAsJsonObject());
            }
            accounts.put(account.id, account);
        }
    }

    static BackendState load() {
        Path file = dataFile();
        try {
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            return new BackendState(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** The system property stubs.server.data, else DATA_FILE under the working dir or a parent. */
    private static Path dataFile() {
        String configured = System.getProperty("stubs.server.data");
        if (configured != null) {
            return Paths.get(configured);
        }
        for (Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve(DATA_FILE);
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException(DATA_FILE + " not found from " + System.getProperty("user.dir")
                + "; set -Dstubs.server.data=<path>");
    }

    /** The account whose username or e-mail is login, if the password matches; else null. */
    Account checkPassword(String login, String password) {
        if (login == null || password == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            boolean named = login.equals(account.username) || login.equalsIgnoreCase(account.email);
            if (named && password.equals(account.password)) {
                return account;
            }
        }
        return null;
    }

    Grant issue(String kind, Account account, String profileId) {
        Grant grant = new Grant(kind, account, profileId, newToken(), newToken(),
                System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
        byAccessToken.put(grant.accessToken(), grant);
        byRefreshToken.put(grant.refreshToken(), grant);
        return grant;
    }

    /** Drops a grant once its refresh token has been used, so each refresh token works once. */
    void revoke(Grant grant) {
        byAccessToken.remove(grant.accessToken());
        byRefreshToken.remove(grant.refreshToken());
    }

    /** The token body the app reads into its Token class. */
    JsonObject tokenJson(Grant grant) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", grant.accessToken());
        token.addProperty("refresh_token", grant.refreshToken());
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", tokenLifetimeSeconds);
        return token;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
