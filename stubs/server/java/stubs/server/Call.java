// local stand-in for the streaming backend; not the real service
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request as the routes see it (method, decoded path, query, path variables, JSON body,
 * Authorization header) and the reply they set.
 */
final class Call {

    final String method;
    final String path;
    final Map<String, String> query;
    final Map<String, String> vars = new HashMap<>();
    final String authorization;
    /** The caller's address, as the server saw it. */
    String remoteAddress;
    private final String rawBody;
    private JsonObject body;

    int status = 200;
    String reply = "";
    String contentType = "application/json; charset=utf-8";
    byte[] replyBytes;

    Call(String method, String path, String rawQuery, String rawBody, String authorization) {
        this.method = method;
        this.path = path;
        this.query = parseQuery(rawQuery);
        this.rawBody = rawBody;
        this.authorization = authorization;
    }

    String query(String name) {
        return query.get(name);
    }

    String var(String name) {
        return vars.get(name);
    }

    /**
     * The JSON body; an empty object for an empty body. A body that is not a JSON object throws
     * IllegalArgumentException, which the dispatcher answers with 400.
     */
    JsonObject body() {
        if (body == null) {
            if (rawBody == null || rawBody.trim().isEmpty()) {
                body = new JsonObject();
            } else {
                try {
                    JsonElement parsed = JsonParser.parseString(rawBody);
                    if (!parsed.isJsonObject()) {
                        throw new IllegalArgumentException("body is not a JSON object");
                    }
                    body = parsed.getAsJsonObject();
                } catch (JsonSyntaxException e) {
                    throw new IllegalArgumentException("body is not JSON: " + e.getMessage());
                }
            }
        }
        return body;
    }

    /** A string member of the body, or null when absent or JSON null. */
    String field(String name) {
        JsonElement value = body().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    void json(int status, JsonElement reply) {
        this.status = status;
        this.reply = reply.toString();
    }

    /** A reply that is not JSON, such as a picture. */
    void bytes(int status, String contentType, byte[] reply) {
        this.status = status;
        this.contentType = contentType;
        this.replyBytes = reply;
    }

    /** An error in the backend's error body shape: error_code, error_message, error_detail. */
    void error(int status, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_message", message);
        error.addProperty("error_detail", method + " " + path);
        json(status, error);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
