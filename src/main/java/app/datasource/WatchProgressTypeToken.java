/*
 * Gson type token for HashMap<String, Toggle>, so that generic map type can be deserialized.
 */
package app.datasource;

import com.google.gson.reflect.TypeToken;

import app.content.Toggle;

import java.util.HashMap;

public final class WatchProgressTypeToken extends TypeToken<HashMap<String, Toggle>> {
}
